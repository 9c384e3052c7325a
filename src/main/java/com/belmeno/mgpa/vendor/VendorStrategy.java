/*
 * Maps an integer code, or its decimal string form, to a strategy constant, each constant holding
 * a fixed code from -1 to 14. Both lookups end in a linear scan of values(). A code with no match
 * yields NOT_FOUND rather than null, so callers can compare against NOT_FOUND without a null
 * check.
 */
package com.belmeno.mgpa.vendor;

/**
 * 厂商策略key值
 */
public enum VendorStrategy {
    NOT_FOUND(-1),                       //未找到
    THERMAL_STATUS(1),                   //温控状态
    SCENE_GUARANTEE(2),                  //场景保障
    BIG_CORE_AFFINITY(3),                //大核亲和
    LITTLE_CORE_AFFINITY(4),             //小核亲和
    GAME_LOAD_NOTIFY(5),                 //游戏负载通知
    NET_OPTIMIZE(6),                     //网络优化
    SSP_AI(7),
    TOUCH_EVENT_MARK(8),                  //触屏事件标记
    NETWORK_API_INVOKE(9),               //网络接口调用
    LOCAL_WIFI_OPTIMIZE(10),             //本地Wi-Fi优化
    NET_UPLINK_OPTIMIZE(11),             //网络上行优化
    NET_SMART_SELECTION(12),             //网络智能选线
    DUAL_WIFI(13),                       //双WIFI
    QOE_INFO(14),                        //QOE 信息
    ;

    private final int strategy;

    VendorStrategy(int strategy) {
        this.strategy = strategy;
    }

    /**
     * Scans the constants in declaration order and returns the first whose code matches. For
     * example, 6 returns NET_OPTIMIZE and 15 returns NOT_FOUND; -1 also returns NOT_FOUND because
     * NOT_FOUND holds that code.
     */
    public static VendorStrategy getStrategy(int intStrategy){
        VendorStrategy[] vendorStrategies = values();

        for (VendorStrategy vendorStrategy : vendorStrategies){
            if (vendorStrategy.getStrategy() == intStrategy){
                return vendorStrategy;
            }
        }
        return NOT_FOUND;
    }

    public static VendorStrategy getStrategy(String strStrategy){
        // Null, empty or non-numeric input makes parseInt throw NumberFormatException, which the
        // catch turns into NOT_FOUND; "7" gives SSP_AI.
        try {
            return getStrategy(Integer.parseInt(strStrategy));
        }catch (Exception e){
            return NOT_FOUND;
        }
    }

    public int getStrategy(){
        return strategy;
    }
}
