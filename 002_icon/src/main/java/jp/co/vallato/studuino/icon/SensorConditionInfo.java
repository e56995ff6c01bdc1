package jp.co.vallato.studuino.icon;

/**
 * センサー条件情報
 */
class SensorConditionInfo
{
	public int kind;
	public int threshold;
	public int minimum;
	public int maximum;
	public int expression;
	public int port;
	
	/**
	 * コンストラクタ
	 */
	public SensorConditionInfo()
	{
		// Every field starts at 0.
		setSensorProperties(0,0,0,0,0,0);
	}
	
/**
 * センサープロパティを設定する
 * @param k センサー種類
 * @param v 閾値
 * @param min 最小値
 * @param max 最大値
 * @param e 比較演算子
 * @param p ポート
 */
public void setSensorProperties(int k, int v, int min, int max, int e, int p)
{
	kind = k;
	threshold = v;
	minimum = min;
	maximum = max;
	expression = e;
	port = p;
}

public void setSensorProperties(SensorConditionInfo from)
{
	this.kind = from.kind;
	this.threshold = from.threshold;
	this.minimum = from.minimum;
	this.maximum = from.maximum;
	this.expression = from.expression;
	this.port = from.port;
}
/**
 * センサープロパティを配列で取得する
 * @return 種類、閾値、最小値、最大値、比較演算子、ポート
 */
public int[] getSensorProperties()
{
	// The same order as the setSensorProperties parameters.
	int[] props = {kind, threshold, minimum, maximum, expression, port};
	return props;
}
/**
 * センサープロパティの数を取得する
 * @return プロパティ数
 */
public int getSensorPropNum()
{
	// Must equal the length of the getSensorProperties array.
	return 6;
}

}
