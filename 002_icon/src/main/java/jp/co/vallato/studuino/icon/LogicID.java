package jp.co.vallato.studuino.icon;

/**
 * Joins conditions with And or Or.
 */
enum LogicID
{
	/* ｱﾝﾄﾞ */
	And,
	/* ｵｱ */
	Or;

}
