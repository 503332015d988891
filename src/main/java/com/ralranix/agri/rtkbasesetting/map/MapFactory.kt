package com.ralranix.agri.rtkbasesetting.map

object MapFactory {

    val OSMDROID = 1
    val BAIDU = 2
    /**
     * Must be set through init before getInstance is called, or the lateinit access throws.
     */
    lateinit var factory: IMapOverlayFactory

    // Every type currently falls back to the osmdroid implementation
    fun init(type:Int){
        // Every type, BAIDU included, currently gets the osmdroid factory.
        factory=if(type==OSMDROID) {
            OsmdroidMapFactory()
        } else {
            OsmdroidMapFactory()
        }
    }
    fun getInstance(): IMapOverlayFactory {
        return factory
    }
}
