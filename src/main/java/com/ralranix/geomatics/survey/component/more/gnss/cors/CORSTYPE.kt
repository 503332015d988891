/*
 * Lists CORS source types and maps an integer index, matched against ordinals, to a type or a
 * display name, with any unmatched index falling back to OTHERS or its name.
 */
package com.ralranix.geomatics.survey.component.more.gnss.cors

enum class CORSTYPE {
    ZHD,      //中海达CORS
    ZHD_SINGLE,//中海达单基站CORS
    OTHERS;   //其它

    companion object {

        fun getCORSTYPE(index: Int): CORSTYPE {

            for (type in CORSTYPE.values()) {
                if (type.ordinal == index) {
                    return type
                }
            }
            return OTHERS
        }

        fun getName(index: Int): String {
            when (index) {
                ZHD.ordinal -> {
                    return "中海达CORS"
                }
                ZHD_SINGLE.ordinal -> {
                    return "中海达单基站CORS"
                }
                else -> {
                    return "其它CORS"
                }
            }
        }
    }
}
