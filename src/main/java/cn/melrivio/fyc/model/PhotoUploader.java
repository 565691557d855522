/*
 * Describes one photo to upload: a row id, the car plate and detection number it belongs to, an
 * index and sub-index, a position code with its display name, a file path and a submit time. It is
 * Serializable with a fixed serialVersionUID, so instances can be stored or passed in serialized
 * form. The POS_ constants are position codes kept as Strings, the same type as pos.
 */
package cn.melrivio.fyc.model;

import java.io.Serializable;

@SuppressWarnings({ "serial" })
public class PhotoUploader implements BaseType, Serializable {

	// Codes are Strings, not ints, so any comparison with pos needs equals rather than ==.
	public static final String POS_SKELETON = "13";
	public static final String POS_GUISE = "14";
	public static final String POS_INTERIOR = "15";
	public static final String POS_PAINT_SURFACE = "17";
	
	public static final String POS_COVER = "26";
	public static final String POS_REIN = "27";
	public static final String POS_LASER = "25";
	
	public static final String POS_DIP = "33"; 
	public static final String POS_ENGINE = "30";
	public static final String POS_FAULT = "32";
	
	public static final String POS_FIRE = "43";
	
	// Fixed at 1, so changing it, or changing field types incompatibly, stops previously
	// serialized instances from being read back.
	private static final long serialVersionUID = 1L;
	private long id = 0;
	private String carPlate = "";
	private long detectNumber = 0L;
	// photoIndex is a String while photoSubIndex is an int, so the two are compared and sorted
	// differently.
	private String photoIndex = "";
	private int photoSubIndex = 0;
	private String pos = "";
	private String filePath = "";
	private long submittedTime = 0L;
	private String posName = "";

	// Copies the nine arguments as given, without checks, so a null String replaces its
	// empty-string default.
	public PhotoUploader(long id, String carPlate, long detectNumber,
			String photoIndex, int photoSubIndex, String pos, String filePath,
			long submittedTime, String posName) {
		this.id = id;
		this.carPlate = carPlate;
		this.detectNumber = detectNumber;
		this.photoIndex = photoIndex;
		this.photoSubIndex = photoSubIndex;
		this.pos = pos;
		this.filePath = filePath;
		this.submittedTime = submittedTime;
		this.posName = posName;
	}

	public PhotoUploader() {

	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCarPlate() {
		return carPlate;
	}

	public void setCarPlate(String carPlate) {
		this.carPlate = carPlate;
	}

	public long getDetectNumber() {
		return detectNumber;
	}

	public void setDetectNumber(long detectNumber) {
		this.detectNumber = detectNumber;
	}

	public String getPhotoIndex() {
		return photoIndex;
	}

	public void setPhotoIndex(String photoIndex) {
		this.photoIndex = photoIndex;
	}

	public int getPhotoSubIndex() {
		return photoSubIndex;
	}

	public void setPhotoSubIndex(int photoSubIndex) {
		this.photoSubIndex = photoSubIndex;
	}

	public String getPos() {
		return pos;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getSubmittedTime() {
		return submittedTime;
	}

	public void setSubmittedTime(long submittedTime) {
		this.submittedTime = submittedTime;
	}

	public String getPosName() {
		return posName;
	}

	public void setPosName(String posName) {
		this.posName = posName;
	}

}
