package com.cynezo.sdtdtservicelayer;

/**
 * <h1>瓦片地图服务类型</h1>
 * */
public enum TDTMapServiceType {
    /**
     * 矢量
     */
    VEC_C,
    /**
     * 影像
     */
    IMG_C,
    /**
     * 影像（satImage）
     */
    DCJIMG_C,
    /**
     * 注记
     */
    CVA_C,
    /**
     * 影像注记
     */
    CIA_C,
    /**
     * 矢量（henansltile）
     */
    HNVEC_C,
    /**
     * 卫星影像
     */
    HNIMG_C,
    /**
     * 注记
     */
    HNCVA_C,
    /**
     * 影像注记2
     */
    HNCIA_C,
    /**
     * 天地图的矢量
     */
    TDTVEC_C,
    /**
     * 天地图的影像
     */
    TDTIMG_C,
    /**
     * 天地图的注记
     */
    TDTCVA_C,
    /**
     * 天地图的影像注记
     */
    TDTCIA_C,
    /**
     * 需要token的影像图
     */
    SSYXIMG_C
}
