/*
 * Instruction codes whose bits above the low byte give the category and whose low byte gives the
 * index within it. Each category has a Top entry that shares the code of its first member. For
 * that reason valueOf skips names containing Top and getCategoryTop returns only those, and both
 * throw IllegalArgumentException for an unknown code.
 */
package jp.co.vallato.studuino.icon;

enum InstructionID
{
	ActionTop(0x100),/* 動作 総括 */
	AFwd(0x100),AStop(0x101),ALeft(0x102),ARight(0x103),
	ABLeft(0x104),ABRight(0x105),ABack(0x106),ARotation(0x107),


	/* 条件なし */
	noConditionTop(0x200),  /* 条件なし 総括 */
	noCondition(0x200),     /* 条件なし */


	DCMotorTop(0x3000), /* 個別 DCモータ 総括 */
	ADCMotor(0x3000),

	SensorTop(0x400),  /* センサ 総括 */
	SensorUnit(0x400),
	SensorPair(0x401),


	RepeatTop(0x800), /* リピートブロック 総括 */
	RepStart(0x800), RepTime(0x801),


	SubMenuTop(0x1000), /* 補助メニュー 総括 */
	SubMenu1(0x1000), SubMenu2(0x1001),


	ServoMotorTop(0x4000), /* 個別 サーボモータ 総括 */
	Svm(0x4000), SvmMulti(0x4001),

	LEDTop(0x5000),/* LED 総括 */
	LED(0x5000),

	BuzzerTop(0x6000),/* ブザー 総括 */
	Buzzer(0x6000), Melody(0x6001),


	WaitTop(0x7000),  /* Wait 総括 */
	Wait(0x7000);


	private int id;
	InstructionID(int id)
	{
		this.id = id;
	}

	public int getID()
	{
		return id;
	}

	public int getBlockCategory()
	{
		return id & 0xFFFFFF00;
	}

	public int getBlockIndex()
	{
		return id & 0x000000FF;
	}

	public static int getBlockCategory(int id)
	{
		return id & 0xFFFFFF00;
	}

	public static int getBlockIndex(int id)
	{
		return id & 0x000000FF;
	}

	/**
	 * 0x401 gives SensorPair. 0x400 gives SensorUnit, not SensorTop, even though both share that
	 * code.
	 */
	public static InstructionID valueOf(int id)
	{

		for (InstructionID elm : InstructionID.values())
		{
			if (elm.id == id && !(elm.name().contains("Top"))) return elm;
		}

		throw new IllegalArgumentException("Nothing with ID: " + id + " is found.");
	}

	public static InstructionID getCategoryTop(int id)
	{
		for (InstructionID elm : InstructionID.values())
		{
			if (elm.id == id && (elm.name().contains("Top"))) return elm;
		}
		throw new IllegalArgumentException("Nothing with ID: " + id + " is found.");
	}

	/**
	 * Classification goes by category alone: 0x102 masks to 0x100, an action, while 0x401 masks to
	 * 0x400, a condition. A code in no listed category gives false from all three checks.
	 */
	public static boolean isAction(int id){
		int cat = getBlockCategory(id);
		if(cat == ActionTop.id || cat == DCMotorTop.id
				|| cat == SubMenuTop.id || cat == ServoMotorTop.id || cat == LEDTop.id || cat == BuzzerTop.id || cat == WaitTop.id )return true;
		return false;
	}

	public static boolean isCondition(int id){

		int cat = getBlockCategory(id);
		if(cat == noConditionTop.id || cat ==SensorTop.id )return true;
		return false;
	}

	public static boolean isRepeat(int id){
		int cat = getBlockCategory(id);
		if(cat == RepeatTop.id )return true;
		return false;
	}
}
