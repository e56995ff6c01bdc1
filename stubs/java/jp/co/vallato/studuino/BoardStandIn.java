package jp.co.vallato.studuino;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * For the tests: starts stubs/board.py (the board stand-in; stubs/setup.sh must have run) and
 * reads its log.
 */
public class BoardStandIn {

	private final Process process;
	public final File log;
	public final File values;

	public BoardStandIn(String signature) throws Exception {
		log = File.createTempFile("board", ".log");
		values = File.createTempFile("sensors", ".txt");
		File script = new File("../stubs/board.py");
		process = new ProcessBuilder("python3", script.getPath(), "--sig", signature,
				"--log", log.getPath(), "--values", values.getPath()).inheritIO().start();
		for (int i = 0; i < 100 && !new File("/dev/ttyUSB0").exists(); i++) {
			Thread.sleep(50);
		}
		Thread.sleep(200);
	}

	public List<String> lines() throws IOException {
		return Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
	}

	/** Waits until the log holds a line starting with the prefix and returns it, or null. */
	public String await(String prefix) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (String line : lines()) {
				if (line.startsWith(prefix)) return line;
			}
			Thread.sleep(50);
		}
		return null;
	}

	/** The first log line starting with the prefix, or null; does not wait. */
	public String first(String prefix) throws IOException {
		for (String line : lines()) {
			if (line.startsWith(prefix)) return line;
		}
		return null;
	}

	/** The log line of an upload of the hex file: its data rounded up to avrdude's 128-byte pages. */
	public static String upload(String hexFile) throws IOException {
		int bytes = 0;
		for (String line : Files.readAllLines(new File(hexFile).toPath(), StandardCharsets.US_ASCII)) {
			if (line.startsWith(":") && line.substring(7, 9).equals("00")) {
				bytes += Integer.parseInt(line.substring(1, 3), 16);
			}
		}
		return "upload " + (bytes + 127) / 128 * 128 + " bytes";
	}

	public void clearLog() throws IOException {
		new FileWriter(log).close();
	}

	public void stop() throws Exception {
		process.destroy();
		process.waitFor();
		log.delete();
		values.delete();
	}
}
