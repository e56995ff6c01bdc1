/*
 * Lists the supported microcontrollers with their flash, EEPROM and SRAM sizes in bytes and an
 * identifier string. BoardType reads sizeFLASH to compute the writable program size.
 */
package jp.co.vallato.studuino;

/**
 *     MCUType.java : マイコンのタイプ別の設定をまとめた列挙体
 */
public enum MCUType {
	
	ATMEGA168PA(16384, 512, 1024, "atmega168"),
	ATMEGA328P(32768, 1024, 2048, "atmega328p");
	
	/**
	 * FLASHメモリ総サイズ
	 */
	public int sizeFLASH;
	
	/**
	 * EEPROMサイズ
	 */
	public int sizeEEPROM;
	
	/**
	 * SRAMサイズ
	 */
	public int sizeSRAM;
	
	/**
	 * マイコン種別の文字列
	 */
	public String optionMCU;
	
	MCUType(int flash, int eeprom, int sram, String option) {
		sizeFLASH = flash;
		sizeEEPROM = eeprom;
		sizeSRAM = sram;
		optionMCU = option;
	}

}
