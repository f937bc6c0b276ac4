// 替身：BJCA XTXAppCom SDK 的设备插拔回调接口（真实部署使用 BJCA 的 SDK jar）。
package org.bjca.xtxapp;

public interface ActivexEventListener {
    /**
     * USB Key 插入、拔出或更换时调用
     */
    void OnDeviceChange();
}
