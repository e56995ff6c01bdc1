/*
 * Names the two stop modes, Brake and Coast.
 */
package jp.co.vallato.studuino.icon;

/**
 * 停止モード
 */
enum STOPMODE
{
	Brake, Coast
}
