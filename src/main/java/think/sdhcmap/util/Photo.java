package think.sdhcmap.util;

import java.io.Serializable;

/**
 * 照片属性类
 */
public class Photo implements Serializable {
	/**
	 * Leaves X and Y at 0.0 and the String fields null.
	 */
	public Photo() {
	}

	/**
	 * 
	 * @param imgUrl 图片路径
	 * @param pHOTONAME 照片名称
	 * @param pICKERTIME 拍照时间
	 * @param x x坐标
	 * @param y y坐标
	 * @param oRIATION 方向
	 */
	public Photo(String imgUrl, String pHOTONAME, String pICKERTIME, double x, double y,
			String oRIATION) {
		super();
		this.imgUrl = imgUrl;
		PHOTONAME = pHOTONAME;
		PICKERTIME = pICKERTIME;
		X = x;
		Y = y;
		ORIATION = oRIATION;
	}

	/**
	 * Fixed so that earlier serialized photos remain readable after fields change.
	 */
	private static final long serialVersionUID = 1L;
	/** 照片路径 */
	private String imgUrl; 
	/** 照片名称 */
	private String PHOTONAME; //照片名称，带后缀名
	/** 照片拍照时间 */
	private String PICKERTIME;  // 照片拍照时间
	/** 位置坐标 x*/
	private double X;
	/** 位置坐标 y*/
	private double Y;
	/** 方向信息 */
	private String ORIATION; 
	
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getPHOTONAME() {
		return PHOTONAME;
	}
	public void setPHOTONAME(String pHOTONAME) {
		PHOTONAME = pHOTONAME;
	}
	public String getPICKERTIME() {
		return PICKERTIME;
	}
	public void setPICKERTIME(String pICKERTIME) {
		PICKERTIME = pICKERTIME;
	}
	public double getX() {
		return X;
	}
	public void setX(double x) {
		X = x;
	}
	public double getY() {
		return Y;
	}
	public void setY(double y) {
		Y = y;
	}
	public String getORIATION() {
		return ORIATION;
	}
	public void setORIATION(String oRIATION) {
		ORIATION = oRIATION;
	} 
	/**
	 * Static accessor for the constant serialVersionUID, which is always 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	} 
	
	

}
