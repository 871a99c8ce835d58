/*
 * Chooses map tile URL templates and a province display name from a province index stored in
 * SharedPreferences. Index 1 selects the Shandong sources. Index 2 selects the Henan set, and
 * index 0 reuses that set under a 'no province selected' name. Any other index leaves the name and
 * every URL field null. Only the province name is exposed through a getter.
 */
package think.sdhcmap.geotools;

import android.content.SharedPreferences;

import think.sdhcmap.MapActivity.LoginActivity;

public class MapSourceConfig {
    /**
     * Each template takes three %d values in order: tile matrix, tile row and tile column.
     */
    static String shandongVecTileUrl= "http://www.sdmap.gov.cn/tileservice/SDPubMap?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=sdvec&STYLE=default&TILEMATRIXSET=tianditu2013&TILEMATRIX=%d&TILEROW=%d&TILECOL=%d&FORMAT=image/png";
    static String shandongTerrainTileUrl= "http://sdgt.sdmap.gov.cn/tileservice/dcjshandong_201707?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=0&STYLE=default&TILEMATRIXSET=sss&TILEMATRIX=%d&TILEROW=%d&TILECOL=%d&FORMAT=image/png";
    static String emptyTileUrl= "";
    static String shandongRasterTileUrl = "http://www.sdmap.gov.cn/tileservice/SDRasterPubMapDJ?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=sdcia&STYLE=default&TILEMATRIXSET=sdcia&TILEMATRIX=%d&TILEROW=%d&TILECOL=%d&FORMAT=image/png";

    static String tiandituVecTileUrl = "http://t5.tianditu.cn/vec_c/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=vec&STYLE=default&TILEMATRIXSET=c&TILEMATRIX=%d&TILEROW=%d&TILECOL=%d&FORMAT=tiles";
    static String henanTerrainTileUrl= "http://sdgt.sdmap.gov.cn/tileservice/dcjhenan_2017?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=0&STYLE=default&TILEMATRIXSET=sss&TILEMATRIX=%d&TILEROW=%d&TILECOL=%d&FORMAT=image/png";
    static String tiandituAnnoTileUrl = "http://t5.tianditu.cn/cva_c/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=cva&STYLE=default&TILEMATRIXSET=c&TILEMATRIX=%d&TILEROW=%d&TILECOL=%d&FORMAT=tiles";
    static String tiandituImageTileUrl= "http://t4.tianditu.cn/cia_c/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=cia&STYLE=default&TILEMATRIXSET=c&TILEMATRIX=%d&TILEROW=%d&TILECOL=%d&FORMAT=tiles";

    static String spareTileUrl= "";
    static String placeholderTileUrl= "";

    /**
     * Set once in the constructor and not changed afterwards.
     */
    private int provinceId;
    private String provinceName;

    public String getProvinceName() {
        return this.provinceName;
    }

    private String primaryTileUrl;
    private String secondaryTileUrl;
    private String annoTileUrl;
    private String imageTileUrl;
    private String tertiaryTileUrl;
    private String quaternaryTileUrl;

    public MapSourceConfig(SharedPreferences settings){
        // Defaults to 1 when the key is missing. A value stored under that key with a non-int type
        // makes getInt throw ClassCastException.
        provinceId = settings.getInt(LoginActivity.SP1_INDEX_KEY, 1);
        // This branch never assigns annoTileUrl, so it stays null for index 1.
        if(provinceId == 1){
            provinceName="山东省";
            primaryTileUrl = shandongVecTileUrl;
            secondaryTileUrl = shandongTerrainTileUrl;
            imageTileUrl = shandongRasterTileUrl;
            tertiaryTileUrl = placeholderTileUrl;
            quaternaryTileUrl = emptyTileUrl;
        }else if(provinceId == 2 || provinceId == 0){
            provinceName= provinceId == 2 ? "河南省" : "未选择省份";
            primaryTileUrl = tiandituVecTileUrl;
            secondaryTileUrl = henanTerrainTileUrl;
            annoTileUrl = tiandituAnnoTileUrl;
            imageTileUrl = tiandituImageTileUrl;
            tertiaryTileUrl = placeholderTileUrl;
            quaternaryTileUrl = spareTileUrl;
        }
    }
}
