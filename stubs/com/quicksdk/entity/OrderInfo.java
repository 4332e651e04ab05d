// Stand-in for the QuickSDK channel SDK (not available here): an order handed to Payment.pay.
// It keeps what it is handed and prints it as {name=value, ...}.
package com.quicksdk.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class OrderInfo {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setCpOrderID(String v) { values.put("cpOrderID", v); }
    public void setGoodsName(String v) { values.put("goodsName", v); }
    public void setCount(int v) { values.put("count", v); }
    public void setAmount(double v) { values.put("amount", v); }
    public void setGoodsID(String v) { values.put("goodsID", v); }
    public void setExtrasParams(String v) { values.put("extrasParams", v); }

    @Override
    public String toString() {
        return values.toString();
    }
}
