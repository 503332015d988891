package com.dorravia.support.unit2;

import android.content.Context;

//todo 给定一个物理量标准度量数组，然后根据本地化的标准和精度要求，可以生成一个新的完整的物理量数组
class UnitManager {

    private static final UnitManager ourInstance = new UnitManager();

    /**
     * Eager singleton, created when the class loads.
     */
    static UnitManager getInstance() {
        return ourInstance;
    }

    //单例只能构造的时候初始化
    private UnitManager() {
    }

    /**
     * 初始化UnitManager
     * 初始化系统需要的单位信息
     *
     * @param context The application context
     */
    public void init(Context context) {
        //面积单位: 平方米, 亩, 平方千米, 公顷, 公亩, 平方英尺, 平方英里, 英亩
        AreaUnits.loadStrings(context);

        // Speed and volume units are not loaded here; VolumeUnits needs its own init call.
        LengthUnits.loadStrings(context);
    }

    //todo 更新当前的Category的物理量为默认单位
    public void loadDefault(int categoryId, Unit u) {

    }

    //todo 保存当前的Category到默认使用的单位
    public void saveDefault(int categoryId, Unit u) {


    }


}
