/*
 * Tests board detection and program transfer through static methods of Main, using whatever board
 * is attached.
 */
package jp.co.vallato.studuino.block.bm;

import jp.co.vallato.studuino.BoardType;

import org.junit.Assert;
import org.junit.Test;

/**
 * Mainのテスト
 */
public class MainTest {

	/**
	 * ボード種別の判定
	 * ATMEGA168PA
	 */
	@Test
	public void testGetBoardType168() {
		// Expects STUDUINO, while the next test expects STUDUINO2 from the same call, so the
		// result depends on the connected board.
		BoardType board = Main.getBoardType();
		Assert.assertEquals(board, BoardType.STUDUINO);
	}
	
	/**
	 * ボード種別の判定
	 * ATMEGA328P
	 */
	@Test
	public void testGetBoardType328() {
		BoardType board = Main.getBoardType();
		Assert.assertEquals(board, BoardType.STUDUINO2);
	}

	/**
	 * プログラムの転送
	 */
	@Test
	public void testTransfer() {
		// The relative Windows-style path is resolved against the working directory.
		String hexFilePath = ".\\ForTest\\test.hex";
		Assert.assertTrue(Main.transferUserProgram(hexFilePath));
	}
}
