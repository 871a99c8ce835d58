/*
 * Serializable holder for one recorded video: its file path, file name with extension, capture
 * time and x/y position, set through the five-argument constructor or the setters.
 */
package think.sdhcmap.util;

import java.io.Serializable;

public class Video implements Serializable{
	
	public Video(String videoUrl, String vEDIONAME, String pICKERTIME, double x,
			double y) {
		super();
		this.videoUrl = videoUrl;
		VEDIONAME = vEDIONAME;
		PICKERTIME = pICKERTIME;
		X = x;
		Y = y;
	}
 
	/**
	 * Declared explicitly so the serialized form does not depend on a computed default UID.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 视频路径
	 */
	private String videoUrl;
	private String VEDIONAME; //视频名称，带后缀名
	private String PICKERTIME;  // 视频拍摄时间
	
	private double X ;            //位置坐标 x
	private double Y;		   //位置坐标 y
	
	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getVEDIONAME() {
		return VEDIONAME;
	}

	public void setVEDIONAME(String vEDIONAME) {
		VEDIONAME = vEDIONAME;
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

	/**
	 * @return serialversionuid
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Leaves the strings null and both coordinates 0.0 until the setters fill them.
	 */
	public Video(){
		
	}

}
