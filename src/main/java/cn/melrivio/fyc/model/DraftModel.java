/*
 * Carries one saved inspection draft as a flat set of values: car and owner identity, paint
 * values, creation and update times, then a four-field block repeated for seven sections (order,
 * base, condition, accident, dip, fire, photo), plus two extra check strings. Each block holds a
 * String payload, an int status, a String completion value and a String count or number. An
 * instance is filled either by the no-argument constructor and setters, or in one step by the
 * 42-argument constructor. No method derives one field from another; accessors only store or
 * return, and toString renders most fields as one line.
 */
package cn.melrivio.fyc.model;

public class DraftModel {
	/**
	 * Identity fields are Strings with no format checks; with the no-argument constructor they,
	 * like every other String field here, start as null rather than empty.
	 */
	private String carPlate;//车牌
	private String carVin;//车架号
	private String infoNumber ;//信息编号
	private String typeTag;//检测类型
	private String orderNumber;//订单编号
	private String ownersName;//车主姓名
	private String ownersCarid;//车主证件
	private String ownersNumber;//车主手机
	/**
	 * Paint values stay Strings; nothing in this class parses them as numbers.
	 */
	private String paintSurface;// 车漆前端值
	private String paintDipSurface;//车漆后端值
	/**
	 * Millisecond timestamps, as the draft table holds them.
	 */
	private long createTime;//创建时间
	private long updateTime;//最后一次修改的时间
	
	/**
	 * Order block: payload, int status, completion string and count; unlike the other six blocks
	 * its last field is named Count rather than Number.
	 */
	private String orderInfo;
	/**
	 * Status ints carry no range or meaning enforced here; a no-argument instance starts every
	 * status at 0.
	 */
	private int orderInfoStatus;
	private String orderComplete;
	private String orderCount;
	
	/**
	 * Base block, same layout as the order block; the remaining blocks below keep the same order
	 * of payload, status, complete, number.
	 */
	private  String baseInfo;
	private  int baseInfoStatus;
	private String baseComplete;
	private  String baseNumber;

	private  String condition;
	private  int conditionStatus;
	private String conditionComplete;
	private  String conditionNumber;
	
	private  String accident;
	private int accidentStatus;
	private String accidentComplete;
	private  String accidentNumber;
	
	private  String dip;
	private int dipStatus;
	private String dipComplete;
	private  String dipNumber;
	
	private  String fire;
	private int fireStatus;
	private String fireComplete;
	private  String fireNumber;
	
	/**
	 * Photo block, the last of the seven; photoNumber is the final constructor argument before the
	 * two check strings.
	 */
	private  String photo;
	private int photoStatus;
	private String photoComplete;
	private  String photoNumber;
	
	/**
	 * Two check strings outside the section blocks; they are the last two constructor arguments
	 * and are not included in toString.
	 */
	private String basecheck;
	private String conditioncheck;

	/**
	 * Leaves every String field null and every int and long at 0; fill the instance through the
	 * setters.
	 */
	public DraftModel() {
		super();
	}
	  
	 /**
	  * Assigns all 42 arguments one-to-one in declaration order. Many neighbouring parameters
	  * share the String type, so a call that swaps, for example, baseComplete and baseNumber still
	  * compiles and stores each value in the other field; follow each block's order of payload,
	  * status, complete, number.
	  */
	 public DraftModel(String carPlate, String carVin, String infoNumber,
			String typeTag, String orderNumber, String ownersName,
			String ownersCarid, String ownersNumber, String paintSurface,
			String paintDipSurface, long createTime, long updateTime,
			String orderInfo, int orderInfoStatus, String orderComplete,
			String orderCount, String baseInfo, int baseInfoStatus,
			String baseComplete, String baseNumber, String condition,
			int conditionStatus, String conditionComplete,
			String conditionNumber, String accident, int accidentStatus,
			String accidentComplete, String accidentNumber, String dip,
			int dipStatus, String dipComplete, String dipNumber, String fire,
			int fireStatus, String fireComplete, String fireNumber,
			String photo, int photoStatus, String photoComplete,
			String photoNumber,String basecheck,String conditioncheck) {
		// Calls Object's constructor, which the compiler would insert anyway.
		super();
		this.carPlate = carPlate;
		this.carVin = carVin;
		this.infoNumber = infoNumber;
		this.typeTag = typeTag;
		this.orderNumber = orderNumber;
		this.ownersName = ownersName;
		this.ownersCarid = ownersCarid;
		this.ownersNumber = ownersNumber;
		this.paintSurface = paintSurface;
		this.paintDipSurface = paintDipSurface;
		// Both times are stored as passed; the constructor neither compares them nor fills either
		// from the clock.
		this.createTime = createTime;
		this.updateTime = updateTime;
		this.orderInfo = orderInfo;
		this.orderInfoStatus = orderInfoStatus;
		this.orderComplete = orderComplete;
		this.orderCount = orderCount;
		this.baseInfo = baseInfo;
		this.baseInfoStatus = baseInfoStatus;
		this.baseComplete = baseComplete;
		this.baseNumber = baseNumber;
		this.condition = condition;
		this.conditionStatus = conditionStatus;
		this.conditionComplete = conditionComplete;
		this.conditionNumber = conditionNumber;
		this.accident = accident;
		this.accidentStatus = accidentStatus;
		this.accidentComplete = accidentComplete;
		this.accidentNumber = accidentNumber;
		this.dip = dip;
		this.dipStatus = dipStatus;
		this.dipComplete = dipComplete;
		this.dipNumber = dipNumber;
		this.fire = fire;
		this.fireStatus = fireStatus;
		this.fireComplete = fireComplete;
		this.fireNumber = fireNumber;
		this.photo = photo;
		this.photoStatus = photoStatus;
		this.photoComplete = photoComplete;
		this.photoNumber = photoNumber;
		this.basecheck = basecheck;
		this.conditioncheck = conditioncheck;
	}
	 
	/**
	 * Accessors from here on store and return fields as given, with no trimming, validation or
	 * null handling.
	 */
	public String getCarPlate() {
		return carPlate;
	}
	public void setCarPlate(String carPlate) {
		this.carPlate = carPlate;
	}
	public String getCarVin() {
		return carVin;
	}
	public void setCarVin(String carVin) {
		this.carVin = carVin;
	}
	public String getInfoNumber() {
		return infoNumber;
	}
	public void setInfoNumber(String infoNumber) {
		this.infoNumber = infoNumber;
	}
	public String getTypeTag() {
		return typeTag;
	}
	public void setTypeTag(String typeTag) {
		this.typeTag = typeTag;
	}
	public String getOrderNumber() {
		return orderNumber;
	}
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	public String getOwnersName() {
		return ownersName;
	}
	public void setOwnersName(String ownersName) {
		this.ownersName = ownersName;
	}
	public String getOwnersCarid() {
		return ownersCarid;
	}
	public void setOwnersCarid(String ownersCarid) {
		this.ownersCarid = ownersCarid;
	}
	public String getOwnersNumber() {
		return ownersNumber;
	}
	public void setOwnersNumber(String ownersNumber) {
		this.ownersNumber = ownersNumber;
	}
	public String getPaintSurface() {
		return paintSurface;
	}
	public void setPaintSurface(String paintSurface) {
		this.paintSurface = paintSurface;
	}
	public String getPaintDipSurface() {
		return paintDipSurface;
	}
	public void setPaintDipSurface(String paintDipSurface) {
		this.paintDipSurface = paintDipSurface;
	}
	/**
	 * Returns the raw long; an instance built without arguments and never set returns 0.
	 */
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public long getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	/**
	 * Section-block accessors follow, four per block, in the same order as the fields.
	 */
	public String getOrderInfo() {
		return orderInfo;
	}
	public void setOrderInfo(String orderInfo) {
		this.orderInfo = orderInfo;
	}
	public int getOrderInfoStatus() {
		return orderInfoStatus;
	}
	public void setOrderInfoStatus(int orderInfoStatus) {
		this.orderInfoStatus = orderInfoStatus;
	}
	public String getOrderComplete() {
		return orderComplete;
	}
	public void setOrderComplete(String orderComplete) {
		this.orderComplete = orderComplete;
	}
	public String getOrderCount() {
		return orderCount;
	}
	public void setOrderCount(String orderCount) {
		this.orderCount = orderCount;
	}
	public String getBaseInfo() {
		return baseInfo;
	}
	public void setBaseInfo(String baseInfo) {
		this.baseInfo = baseInfo;
	}
	public int getBaseInfoStatus() {
		return baseInfoStatus;
	}
	public void setBaseInfoStatus(int baseInfoStatus) {
		this.baseInfoStatus = baseInfoStatus;
	}
	public String getBaseComplete() {
		return baseComplete;
	}
	public void setBaseComplete(String baseComplete) {
		this.baseComplete = baseComplete;
	}
	public String getBaseNumber() {
		return baseNumber;
	}
	public void setBaseNumber(String baseNumber) {
		this.baseNumber = baseNumber;
	}
	public String getCondition() {
		return condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
	public int getConditionStatus() {
		return conditionStatus;
	}
	public void setConditionStatus(int conditionStatus) {
		this.conditionStatus = conditionStatus;
	}
	public String getConditionComplete() {
		return conditionComplete;
	}
	public void setConditionComplete(String conditionComplete) {
		this.conditionComplete = conditionComplete;
	}
	public String getConditionNumber() {
		return conditionNumber;
	}
	public void setConditionNumber(String conditionNumber) {
		this.conditionNumber = conditionNumber;
	}
	/**
	 * Accident block accessors; as in every block, status is an int and the other three values are
	 * Strings.
	 */
	public String getAccident() {
		return accident;
	}
	public void setAccident(String accident) {
		this.accident = accident;
	}
	public int getAccidentStatus() {
		return accidentStatus;
	}
	public void setAccidentStatus(int accidentStatus) {
		this.accidentStatus = accidentStatus;
	}
	public String getAccidentComplete() {
		return accidentComplete;
	}
	public void setAccidentComplete(String accidentComplete) {
		this.accidentComplete = accidentComplete;
	}
	public String getAccidentNumber() {
		return accidentNumber;
	}
	public void setAccidentNumber(String accidentNumber) {
		this.accidentNumber = accidentNumber;
	}
	public String getDip() {
		return dip;
	}
	public void setDip(String dip) {
		this.dip = dip;
	}
	public int getDipStatus() {
		return dipStatus;
	}
	public void setDipStatus(int dipStatus) {
		this.dipStatus = dipStatus;
	}
	public String getDipComplete() {
		return dipComplete;
	}
	public void setDipComplete(String dipComplete) {
		this.dipComplete = dipComplete;
	}
	public String getDipNumber() {
		return dipNumber;
	}
	public void setDipNumber(String dipNumber) {
		this.dipNumber = dipNumber;
	}
	public String getFire() {
		return fire;
	}
	public void setFire(String fire) {
		this.fire = fire;
	}
	public int getFireStatus() {
		return fireStatus;
	}
	public void setFireStatus(int fireStatus) {
		this.fireStatus = fireStatus;
	}
	public String getFireComplete() {
		return fireComplete;
	}
	public void setFireComplete(String fireComplete) {
		this.fireComplete = fireComplete;
	}
	public String getFireNumber() {
		return fireNumber;
	}
	public void setFireNumber(String fireNumber) {
		this.fireNumber = fireNumber;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public int getPhotoStatus() {
		return photoStatus;
	}
	public void setPhotoStatus(int photoStatus) {
		this.photoStatus = photoStatus;
	}
	public String getPhotoComplete() {
		return photoComplete;
	}
	public void setPhotoComplete(String photoComplete) {
		this.photoComplete = photoComplete;
	}
	public String getPhotoNumber() {
		return photoNumber;
	}
	public void setPhotoNumber(String photoNumber) {
		this.photoNumber = photoNumber;
	}
	
	/**
	 * Plain accessors for the two check strings; the setters accept null like the rest.
	 */
	public String getBasecheck() {
		return basecheck;
	}
	public void setBasecheck(String basecheck) {
		this.basecheck = basecheck;
	}
	public String getConditioncheck() {
		return conditioncheck;
	}
	public void setConditioncheck(String conditioncheck) {
		this.conditioncheck = conditioncheck;
	}
	
	/**
	 * Builds one line from every field except basecheck and conditioncheck; null Strings print as
	 * the text null and the times as raw longs. For a no-argument instance the result begins
	 * "DraftModel [carPlate=null, carVin=null, infoNumber=null".
	 */
	@Override
	public String toString() {
		return "DraftModel [carPlate=" + carPlate + ", carVin=" + carVin
				+ ", infoNumber=" + infoNumber + ", typeTag=" + typeTag
				+ ",orderNumber=" + orderNumber+",ownersName=" + ownersName
				+ ", ownersCarid=" + ownersCarid + ", ownersNumber="
				+ ownersNumber + ", paintSurface=" + paintSurface
				+ ", paintDipSurface=" + paintDipSurface + ", createTime="
				+ createTime + ", updateTime=" + updateTime + ", orderInfo="
				+ orderInfo + ", orderInfoStatus=" + orderInfoStatus
				+ ", orderComplete=" + orderComplete + ", orderCount="
				+ orderCount + ", baseInfo=" + baseInfo + ", baseInfoStatus="
				+ baseInfoStatus + ", baseComplete=" + baseComplete
				+ ", baseNumber=" + baseNumber + ", condition=" + condition
				+ ", conditionStatus=" + conditionStatus
				+ ", conditionComplete=" + conditionComplete
				+ ", conditionNumber=" + conditionNumber + ", accident="
				+ accident + ", accidentStatus=" + accidentStatus
				+ ", accidentComplete=" + accidentComplete
				+ ", accidentNumber=" + accidentNumber + ", dip=" + dip
				+ ", dipStatus=" + dipStatus
				+ ", dipComplete=" + dipComplete + ", dipNumber=" + dipNumber
				+ ", fire=" + fire + ", fireStatus=" + fireStatus
				+ ", fireComplete=" + fireComplete + ", fireNumber="
				+ fireNumber + ", photo=" + photo + ", photoStatus="
				+ photoStatus + ", photoComplete=" + photoComplete
				+ ", photoNumber=" + photoNumber + "]";
	}
	 
}
