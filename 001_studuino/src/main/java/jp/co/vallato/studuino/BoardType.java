/*
 * Enumerates the board variants, each pairing a label string, a clock frequency in hertz, an MCU
 * type and a bootloader size in bytes. The writable program size is derived from the MCU's flash
 * size minus the bootloader size.
 */
package jp.co.vallato.studuino;

/**
 *     BoardType.java : タイプ別の設定をまとめた列挙体
 */
public enum BoardType {
	
	STUDUINO	("STANDARD", 8000000, MCUType.ATMEGA168PA, 512),
	STUDUINO_MINI("MINI", 12000000, MCUType.ATMEGA168PA, 2048),
	STUDUINO_AND_MINI	("STANDMINI", 8000000, MCUType.ATMEGA168PA, 512),
	STUDUINO2	("328", 8000000, MCUType.ATMEGA328P, 512)
	;
	
	/**
	 * ターゲットマイコン
	 */
	public MCUType mcu;
	
	/**
	 * マイコンクロック周波数
	 */
	public int frequency;
	
	/**
	 * ブートローダーサイズ
	 */
	public int bootloaderSize;
	
	/**
	 * ボードIDに付加するメッセージ
	 */
	public String message;
	
	/**
	 * プログラムサイズ
	 * ブートローダーを除いた書き込み可能サイズ
	 * @return プログラムサイズ値
	 */
	public int MaxProgramSize() {
		// For example, STUDUINO gives 16384 - 512 = 15872 bytes, and STUDUINO_MINI gives 16384 -
		// 2048 = 14336 bytes.
		return mcu.sizeFLASH - bootloaderSize;
	}
	
	BoardType(String m, int f, MCUType t, int bs) {
		message = m;
		frequency = f;
		mcu = t;
		bootloaderSize = bs;
	}

}
