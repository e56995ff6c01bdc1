/*
 * A helper process that listens on a loopback TCP port for one-word text commands from a client.
 * For each command it either uploads a prebuilt hex file, builds and uploads the user's program,
 * or reports the host address or serial port name. Every reply is a value line, a byte-count line
 * and a FINISH line. The static field bc holds the toolchain settings for the detected board.
 * updateBuildConstant must fill it before any build or upload reads it. The static ErrorNumber is
 * set by each build or upload stage and read later by the error reply.
 */
package jp.co.vallato.studuino.block.bm;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.vallato.studuino.BoardType;
import jp.co.vallato.studuino.Connector;
import jp.co.vallato.studuino.block.bm.constants.BuildConst;
import jp.co.vallato.studuino.block.bm.constants.BuildConst10x;
import jp.co.vallato.studuino.block.bm.constants.BuildConst10x_v2;

public class Main {
	private static final String osName = System.getProperty("os.name");
	private static final String CalibModeFile = "calibration.cpp.hex";
	private static final String TestModeFile = "ar.cpp.hex";
	private static final String TestModeFileA = "ar.cpp.hex_ACC";
	private static final String TestModeFileG = "ar.cpp.hex_GYRO";
	private static final String TestModeFileC = "ar.cpp.hex_COLOR";
	private static final String TestModeFileI = "ar.cpp.hex_IRREMOTE";
	/**
	 * Relative to the working directory, so the test and calibration hex files are looked up under
	 * ./etc/ wherever the process was started.
	 */
	private static final String TestModePath = "." + File.separator + "etc" +  File.separator;

	private final static int MAXPROGRAMSIZE = 15872;
	/**
	 * BuildError and BuildSuccess are the build methods' return codes. BuildFlashOverflow is also
	 * one of them, and it is reused as the base of compile error numbers: BuildFlashOverflow*8 is
	 * 16, and the error flag bits are added to that.
	 */
	private final static int BuildError = 0;
	private final static int BuildSuccess = 1;
	private final static int BuildFlashOverflow = 2;
	static String portNumberFile = "portNumber.info";
	/**
	 * Error code of the last failed stage, sent to the client after "ERR;". Compile errors give 16
	 * plus flag bits, missing files or process failures give 5, link errors 7, size overflow 8 and
	 * objcopy errors 10. Upload failures give 1 to 6.
	 */
	public static int ErrorNumber;
	public static String ErrorMessage;
	/**
	 * Rebuilt by updateBuildConstant from the detected board and the OS, and read by every build
	 * and upload method.
	 */
	static BuildConst bc;
	/**
	 * Set only from the command line. A value of 2 or more makes RUN compile the board library
	 * before the user program.
	 */
	static int version = 1;
	public static void main(String[] args) throws IOException {
		// 引数に -v:2 が指定された場合は version を 2 にする
		if ( 0 < args.length ) {
			for ( String arg : args ) {
				if ( arg.contains( "-v:" ) ) {
					// The text after the first colon is parsed, so "-v:2" gives 2. A non-numeric
					// value throws and stops startup, and any number other than 2 leaves version
					// at 1.
					int ver = Integer.parseInt( arg.split( ":" )[1] );
					if ( ver == 2 ) {
						version = ver;
						break;
					}
				}
			}
		}
		System.out.println(String.format("platform: %s version: %d", osName, version));
		// Studoinoとの接続のためのサーバーソケットを開く
		String host = "127.0.0.1";
		ServerSocket servSock = null;
		InetAddress localAddr = InetAddress.getByName(host);
		int port = 49212;
		// Ports are tried upward from 49212, and the first one that binds is kept. The chosen
		// number is printed and also written to portNumberFile so the client can find it.
		for (; port < 65535; port++) {
			try {
				servSock = new ServerSocket(port, 0, localAddr);
			} catch (IOException e) {
				continue;
			}
			break;
		}
		System.out.println(port);	// port番号を出力
		
		
		// 情報ファイルにポート番号を保存
		DataOutputStream dos = new DataOutputStream(new FileOutputStream(new File(portNumberFile)));
		dos.writeInt(port);
		dos.close();
		
		byte[] bytes = new byte[256];
		String data = null;
		boolean clientFinish = false;
		while (true) {
			System.out.println("Waiting for a connection... ");
			Socket clntSock= servSock.accept();
			SocketAddress clientAddress = clntSock.getRemoteSocketAddress();
			System.out.println("Connected!：" + clientAddress);
			data = null;
			
			InputStream in = clntSock.getInputStream();
			OutputStream out = clntSock.getOutputStream();
			
			try {
				int i;
				// Each read of up to 256 bytes is handled as one whole command. A command split
				// across two reads, or two commands arriving in one read, will match none of the
				// names below.
				while ( (i = in.read(bytes, 0, bytes.length)) > 0 ) {
					data = new String(bytes, 0, i, "ASCII");
					System.out.println("Received: " + data);
					
					// CR and LF are removed so that "RUN\r\n" matches "RUN". Matching is exact and
					// case-sensitive, and unknown text is ignored without a reply.
					data = data.replace("\r", "").replace("\n", "");
	
					//---- change mode
					if (data.equals("CALIB")) {
						// CALIB and the TEST variants upload a fixed hex file from ./etc and reply
						// like RUN does. They do not compile anything.
						transferBoardSide(out, TestModePath + CalibModeFile);
					}
					if (data.equals("IPADDR")) {
						notifyIPAddress(out);
					}
					if (data.equals("RUN")) {
						// RUN detects the board, compiles, links and size-checks the user program,
						// and then uploads it.
						makeAndTransferProgram(out);
					}
					if (data.equals("RESET")) {
						// RESET does not touch the board. It only reports the current port name in
						// the standard three-line reply.
						notifyPortName(out);
					}
					if (data.equals("TEST")) {
						transferBoardSide(out, TestModePath + TestModeFile);
					}
					if (data.equals("TESTA")) {
						transferBoardSide(out, TestModePath + TestModeFileA);
					}
					if (data.equals("TESTG")) {
						transferBoardSide(out, TestModePath + TestModeFileG);
					}
					if (data.equals("TESTC")) {
						transferBoardSide(out, TestModePath + TestModeFileC);
					}
					if (data.equals("TESTI")) {
						transferBoardSide(out, TestModePath + TestModeFileI);
					}
	
					if (data.equals("BREAK")) {
						// BREAK closes only this client connection. The server keeps waiting for
						// the next client.
						break;
					}
					// FINISH is the only command that ends the process. It answers "ACK;" and sets
					// clientFinish so the outer accept loop stops after this socket is closed.
					if (data.equals("FINISH")) {
						try {
							String cmdmsg = "ACK;\r\n";
							byte[] msg = cmdmsg.getBytes("ASCII");
							out.write(msg, 0, msg.length);
	
							System.out.println("Sent: " + cmdmsg);
							clientFinish = true;
	
						} catch (IOException e) {
						}
						break;
					}
				}
			} catch (IOException e) {
			}
			
			// Reached when the client closes (read returns -1), on BREAK or FINISH, or on a read
			// error. An IOException ends the connection without a reply.
			clntSock.close();
			if (clientFinish) {
				break;
			}
		}
		servSock.close();
	}
	
	//--------------------------------------------------------------
	//IPアドレスを通知する
	//--------------------------------------------------------------
	public static void notifyIPAddress(OutputStream stream) {
		String data; byte[] msg;
		try {
			// Reports the address the local host name resolves to, which is not necessarily the
			// loopback address the server is bound to.
			String ipAddress = InetAddress.getLocalHost().getHostAddress();
			
			data = ipAddress + ";\r\n"; msg = data.getBytes("ASCII");
			stream.write(msg, 0, msg.length);
			  
			data = msg.length + ";\r\n"; msg = data.getBytes("ASCII");
			stream.write(msg, 0, msg.length);
	
			data = "FINISH\r\n"; msg = data.getBytes("ASCII");
			stream.write(msg, 0, msg.length);
		} catch (IOException e) {
		}
	}
	
	//--------------------------------------------------------------
	//コマンドを送信
	//--------------------------------------------------------------
	public static void makeAndTransferProgram(OutputStream stream) {
		// updateBuildConstant opens the serial port to probe the board. After that,
		// transferUserProgram probes it again before uploading.
		System.out.println(osName);
		System.out.println(File.separator);	
		
		// ビルドと書き込み
		updateBuildConstant();
		// version 2 以上ではライブラリを事前にビルドする
		if ( 2 <= version ) {
			// In version 2 a failed library compile stops here, and the error reply carries the
			// ErrorNumber set by prebuildStuduinoLibrary.
			int ret = prebuildStuduinoLibrary();
			if(ret != BuildSuccess){
				sendErrorMessage(stream);
				return;
			}
		}
		int ret = buildUserProgram();
		if(ret == BuildSuccess){
			// USER_PROGRAM is the hex file written by the objcopy step of buildUserProgram, so the
			// upload depends on that build having succeeded.
			boolean isTransferred = transferUserProgram( bc.ArduinoSystemPath + bc.USER_PROGRAM );
			if(isTransferred){
				PortManager port = PortManager.getInstance();
				try {
					// On success the reply is the port name, its byte length and FINISH. For
					// "COM3", the line "COM3;\r\n" is 7 bytes, so the second line is "7;\r\n".
					String data = port.getPortName() + ";\r\n";
					byte[] msg = data.getBytes("ASCII");
                    stream.write(msg, 0, msg.length);
					
					data = msg.length + ";\r\n";
                    msg = data.getBytes("ASCII");
                    stream.write(msg, 0, msg.length);
                    
                    data = "FINISH\r\n";
                    msg = data.getBytes("ASCII");
                    stream.write(msg, 0, msg.length);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				try {
	                // Same three-line format as sendErrorMessage, using the ErrorNumber left by
	                // transferUserProgram.
	                String data = "ERR;\r\n";
	                byte[] msg = data.getBytes("ASCII");
	                stream.write(msg, 0, msg.length);
	                
	                data = ErrorNumber + ";\r\n";
	                msg = data.getBytes("ASCII");
	                stream.write(msg, 0, msg.length);
	                
	                data = "FINISH\r\n";
	                msg = data.getBytes("ASCII");
	                stream.write(msg, 0, msg.length);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}else{
			sendErrorMessage(stream);
		}
	}
	
	//--------------------------------------------------------------
	//エラーメッセージを送信
	//--------------------------------------------------------------
	public static void sendErrorMessage(OutputStream stream){
		try {
            // Error reply: "ERR;", then the current ErrorNumber, then FINISH. For a link failure
            // the client receives "ERR;\r\n7;\r\nFINISH\r\n".
            String data = "ERR;\r\n";
            byte[] msg = data.getBytes("ASCII");
            stream.write(msg, 0, msg.length);
            
            data = ErrorNumber + ";\r\n";
            msg = data.getBytes("ASCII");
            stream.write(msg, 0, msg.length);
            
            data = "FINISH\r\n";
            msg = data.getBytes("ASCII");
            stream.write(msg, 0, msg.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//--------------------------------------------------------------
	//StuduinoLibraryのObjectFileを作る
	//--------------------------------------------------------------
	public static int prebuildStuduinoLibrary() {
		String arg = null;
		String exe = null;
		try {
			// Cleared first so a later reply never carries a code from an earlier run.
			ErrorNumber = 0;

			//--Compiler------------------------------------------------
			exe = bc.ArduinoSystemPath + bc.Compiler;
			// Windows appends .exe to the configured tool path. Linux ignores the configured path
			// and uses the fixed path, and other systems use the configured path as given.
			if(osName.indexOf("Windows") >= 0){
				exe += ".exe";
			}else if(osName.indexOf("Linux") >= 0){
				// Linux は Arduino IDE 固定パス
				exe = "/usr/share/arduino/hardware/tools/avr/bin/avr-g++";
			}
			
			arg = bc.CompilerOption() + " ";
			// The loop stops one short of the array's length, so the last IncludeFiles entry is
			// not passed as an -I path when compiling the library.
			for(int i = 0; i < bc.IncludeFiles.length - 1; i++){
				arg += "-I" + bc.ArduinoSystemPath + bc.IncludeFiles[i] + " ";
			}
			arg += bc.ArduinoSystemPath + bc.LibStuduinoSource + " ";
			arg += "-o " + bc.ArduinoSystemPath + bc.LibStuduinoObject;
			
			List<String> commands = new ArrayList<String>();
			
			commands.add(exe);
			
			// The command string is split on single spaces, so each option and path becomes its
			// own process argument.
			String[] args = arg.split(" ");
			for(int i = 0; i < args.length; i++){
				commands.add(args[i]);
				System.out.println("args[" + i + "]: " + args[i]);
			}
			ProcessBuilder pb = new ProcessBuilder(commands);
			Process p = pb.start();
			
			// Here the compiler is waited for before stderr is read, and all of its stderr is then
			// collected into one string.
			int ret = p.waitFor();
			String error = "";
			
			//---- error
			try{
				BufferedReader br = new BufferedReader(new InputStreamReader(p.getErrorStream()));
				String line;
				while ((line = br.readLine()) != null) {
					error += line + "\n";
				}
				br.close();
			}catch (IOException e) {
			}
			
			//---- print error
			if(error != ""){
				String[] errLogs = error.split("\n");
				int errorFlag = 0;
				for(String line : errLogs){
					
					// Undeclared-identifier lines set bit 0x01 and other "error:" lines set bit
					// 0x02. Warnings set nothing, so output made only of warnings still succeeds.
					if(line.contains("was not declared in this scope")){
						//error
						if((errorFlag & 0x01) == 0){
							errorFlag = errorFlag | 0x01;
						}
					}else if(line.contains("error:")){
						//error
						if((errorFlag & 0x02) == 0){
							errorFlag = errorFlag | 0x02;
						}
					}else if(line.contains("warning:")){
						//warning
					}
					
					// The check is inside the loop, so the first error line ends the build at once
					// and only one bit is ever set. ErrorNumber is therefore 17 or 18.
					if(errorFlag != 0){
						writeCompileLog("CompileError", error);
						ErrorNumber = BuildFlashOverflow*8 + errorFlag;
						System.out.println(BuildError);
						return BuildError;
					}
				}
			}
			
			//---- finish
			System.out.println("compiler: " + ret);

		} catch (InterruptedException e) {
			ErrorNumber = 5;
			return BuildError;
		} catch (IOException e) {
			ErrorNumber = 5;
			return BuildError;
		}

		return BuildSuccess;
	}
	
	
	//--------------------------------------------------------------
	//プログラムをビルドする
	//--------------------------------------------------------------
	public static int buildUserProgram() {
		String arg = null;
		String exe = null;
		try {
			ErrorNumber = 0;

			//--Compiler------------------------------------------------
			exe = bc.ArduinoSystemPath + bc.Compiler;
			if(osName.indexOf("Windows") >= 0){
				exe += ".exe";
			}else if(osName.indexOf("Linux") >= 0){
				// Linux は Arduino IDE 固定パス
				exe = "/usr/share/arduino/hardware/tools/avr/bin/avr-g++";
			}
			System.out.println("exe: " + exe);
			
			// The user program's compile passes every IncludeFiles entry, unlike the library
			// compile. The source comes from UserCodePath and the object file goes under
			// ArduinoSystemPath.
			arg = bc.CompilerOption() + " ";
			for(int i = 0; i < bc.IncludeFiles.length; i++){
				arg += "-I" + bc.ArduinoSystemPath + bc.IncludeFiles[i] + " ";
			}
			arg += bc.UserCodePath + bc.SourceFile + " ";
			arg += "-o " + bc.ArduinoSystemPath + bc.ObjectFile;
			
			List<String> commands = new ArrayList<String>();
			
			commands.add(exe);
			
			String[] args = arg.split(" ");
			for(int i = 0; i < args.length; i++){
				commands.add(args[i]);
				System.out.println("args[" + i + "]: " + args[i]);
			}
			ProcessBuilder pb = new ProcessBuilder(commands);
			Process p = pb.start();
			
			String error = "";
			
			//---- error
			try{
				// stderr is read to the end before waitFor. A compiler that writes a lot of
				// diagnostics cannot then stall on a full pipe while this method waits for it to
				// exit.
				BufferedReader br = new BufferedReader(new InputStreamReader(p.getErrorStream()));
				String line;
				while ((line = br.readLine()) != null) {
					error += line + "\n";
					
				}
				br.close();
			}catch (IOException e) {

			}
			int ret = p.waitFor();
			
			//---- print error
			if(error != ""){
				ErrorMessage = error;
				String[] errLogs = error.split("\n");
				int errorFlag = 0;
				for(String line : errLogs){
					
					// Only lines containing "error" are classified. Undeclared names set 0x01,
					// redefinitions set 0x02 and any other error sets 0x04. Lines without "error"
					// never fail the build.
					if(line.contains("error")){
						if(line.contains("was not declared in this scope")){
							//error
							if((errorFlag & 0x01) == 0){
								errorFlag = errorFlag | 0x01;
							}
						}else if(line.contains("redefinition of ") || line.contains("previously defined here")){
							//error
							if((errorFlag & 0x02) == 0){
								errorFlag = errorFlag | 0x02;
							}
						}else {
							//error
							if((errorFlag & 0x04) == 0){
								errorFlag = errorFlag | 0x04;
							}
						}					
					}else if(line.contains("warning:")){
						//warning
					}
					
				}
				// All lines are scanned before this check, so bits combine. For example, an
				// undeclared name plus a syntax error gives 0x01|0x04 = 5, and ErrorNumber becomes
				// 16+5 = 21.
				if(errorFlag != 0){
					writeCompileLog("CompileError", error);
					ErrorNumber = BuildFlashOverflow*8 + errorFlag;
					System.out.println(BuildError);
					return BuildError;
				}
			}
			
			//---- finish
			System.out.println("compiler: " + ret);
			
			exe = bc.ArduinoSystemPath + bc.Linker;
			if(osName.indexOf("Windows") >= 0){
				exe += ".exe";
			}else if(osName.indexOf("Linux") >= 0){
				// Linux は Arduino IDE 固定パス
				exe = "/usr/share/arduino/hardware/tools/avr/bin/avr-gcc";
			}
			
			//--Linker--------------------------------------------------
			arg = bc.LinkerOption() + " ";
			// The link order is the user object, then each LinkFiles entry, then the archive, then
			// the math library searched under the build directory.
			arg += "-o " + bc.ArduinoSystemPath + bc.ElfFile + " ";
			arg += bc.ArduinoSystemPath + bc.ObjectFile + " ";
			
			// load path library
			for(int i = 0; i < bc.LinkFiles.length; i++){
				arg += bc.ArduinoSystemPath + bc.LinkFiles[i] + " ";
			}
			arg += bc.ArduinoSystemPath + bc.ArchiverFile + " ";
			arg += "-L" + bc.ArduinoSystemPath + "build -lm";
			
			commands.clear();
			commands.add(exe);
			
			args = arg.split(" ");
			for(int i = 0; i < args.length; i++){
				commands.add(args[i]);
			}
			pb.command(commands);
			p = pb.start();
			
			error = "";
			
			//---- error
			try{
				BufferedReader br = new BufferedReader(new InputStreamReader(p.getErrorStream()));
				String line;
				while ((line = br.readLine()) != null) {
					error += line + "\n";
				}
				br.close();
			}catch (IOException e) {

			}
			ret = p.waitFor();
			
			//---- print error
			if(error != ""){
				ErrorMessage = error;
				writeCompileLog("LinkError", error);
				ErrorNumber = 7;
				return BuildError;
			}
			
			//---- finish
			System.out.println("linker: " + ret);
			
			// Runs objdump with -h on the ELF file to list section headers, whose sizes are read
			// below.
			exe = bc.ArduinoSystemPath + bc.ObjDump;
			if(osName.indexOf("Windows") >= 0){
				exe += ".exe";
			}else if(osName.indexOf("Linux") >= 0){
				// Linux は Arduino IDE 固定パス
				exe = "/usr/share/arduino/hardware/tools/avr/bin/avr-objdump";
			}
			arg = "-h ";
			arg += bc.ArduinoSystemPath +bc.ElfFile;
			
			commands.clear();
			commands.add(exe);
			
			args = arg.split(" ");
			for(int i = 0; i < args.length; i++){
				commands.add(args[i]);
			}
			pb.command(commands);
			p = pb.start();
			
			ret= p.waitFor();
			try{
				BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String dataSize = "";
				String textSize = "";
				String bssSize = "";
				String line;
				System.out.println("objcump");
				
				while ((line = br.readLine()) != null) {
					// Splitting on single spaces leaves empty tokens between aligned columns. The
					// inner loops skip them, so the token after a section name is its size column.
					String[] token = line.split(" ");
					for(int i = 0; i < token.length; i++){
						if(token[i].equals(".data")){
							int j = i + 1;
							while(true){
								if(token[j].equals("")){
									j++;
								}else{
									break;
								}
							}
							dataSize = token[j];
							i = j;
						}else if(token[i].equals(".text")){
							int j = i + 1;
							while(true){
								if(token[j].equals("")){
									j++;
								}else{
									break;
								}
							}
							textSize = token[j];
							i = j;
						}else if(token[i].equals(".bss")){
							int j = i + 1;
							while(true){
								if(token[j].equals("")){
									j++;
								}else{
									break;
								}
							}
							bssSize = token[j];
							// Nothing after the .bss size is needed, so the scan of that line
							// stops there.
							break;
						}
					}
				}
				
				// Sizes are hexadecimal. For .data "00000010" and .text "00001f00", the flash size
				// is 16+7936 = 7952 bytes. .bss lives in RAM, so it is not counted.
				int ds = Integer.parseInt(dataSize, 16);
				int ts = Integer.parseInt(textSize, 16);
				int programSize = ds + ts;
				System.out.println("program size: " + programSize);
				
				int bs = Integer.parseInt(bssSize, 16);
				// The limit comes from the board-specific BuildConst. Exceeding it sets code 8 and
				// returns BuildFlashOverflow rather than BuildError.
				if( programSize > bc.maxSize() ){
					writeCompileLog("Program size overflow.", String.valueOf(programSize));
					ErrorNumber = 8;
					br.close();
					return BuildFlashOverflow;
				}
				br.close();
				
			}catch (IOException e) {

			}

			System.out.println("objdump: " + ret);
			
			//--Objcopy-------------------------------------------------

			exe = bc.ArduinoSystemPath + bc.Objcopy;
			if(osName.indexOf("Windows") >= 0){
				exe += ".exe";
			}
			if(osName.indexOf("Linux") >= 0){
				// Linux は Arduino IDE 固定パス
				exe = "/usr/share/arduino/hardware/tools/avr/bin/avr-objcopy";
			}
			
			// Converts the ELF to Intel hex and drops the .eeprom section, so the hex holds only
			// flash contents. The output is the USER_PROGRAM file that RUN uploads.
			arg = "-O ihex -R .eeprom" + " ";
			arg += bc.ArduinoSystemPath + bc.ElfFile + " ";
			arg += bc.ArduinoSystemPath + bc.USER_PROGRAM;
			
			commands.clear();
			commands.add(exe);
			
			args = arg.split(" ");
			for(int i = 0; i < args.length; i++){
				commands.add(args[i]);
			}
			pb.command(commands);
			p = pb.start();
			
			ret = p.waitFor();
			error = "";
			
			//---- error
			try{
				BufferedReader br = new BufferedReader(new InputStreamReader(p.getErrorStream()));
				String line;
				while ((line = br.readLine()) != null) {
					error += line + "\n";
				}
				br.close();
			}catch (IOException e) {

			}
			
			//---- print error
			if(error != ""){
				ErrorMessage = error;
				writeCompileLog("ObjcopyError", error);
				ErrorNumber = 10;
				return BuildError;
			}
			
			//---- finish
			System.out.println("objcopy2: " + ret);
		} catch (InterruptedException e) {
			ErrorNumber = 5;
			return BuildError;
		} catch (IOException e) {
			ErrorNumber = 5;
			return BuildError;
		}

		return BuildSuccess;
	}

	//--------------------------------------------------------------
	//CompileLogファイルを作る
	//-------------------------------------------------------------
	static void writeCompileLog(String title, String message){
		// The log goes to the working directory. Its name is year_month_day_hour_minute_second
		// with no extension, and the month gets +1 because Calendar months start at 0.
		Calendar cal = Calendar.getInstance();
		String logFileName = String.valueOf(cal.get(Calendar.YEAR)) + "_";
		logFileName += String.valueOf(cal.get(Calendar.MONTH)+1) + "_";
		logFileName += String.valueOf(cal.get(Calendar.DATE)) + "_";
		// Calendar.HOUR is the 12-hour field, so a morning and an evening log at the same clock
		// time get the same name.
		logFileName += String.valueOf(cal.get(Calendar.HOUR)) + "_";
		logFileName += String.valueOf(cal.get(Calendar.MINUTE)) + "_";
		logFileName += String.valueOf(cal.get(Calendar.SECOND));
		String log = "[" + title + "]\r\n";
		log += "[message]\t" + message + "\r\n";
		
		File logFile = new File(logFileName);
		PrintWriter pw;
		try {
			// FileWriter truncates, so two logs written within the same second replace each other.
			pw = new PrintWriter(new BufferedWriter(new FileWriter(logFile)));
			pw.println(log);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	//--------------------------------------------------------------
	//プログラムをマイコンに書き込む
	//--------------------------------------------------------------
	public static boolean transferUserProgram( String hexfile ) {
		PortManager port = PortManager.getInstance();
		String portName = port.getPortName();
		// An empty name or a bare "/dev/" means no port was found, which gives code 1. The marker
		// value "ERROR_6" from PortManager gives code 6.
		if(portName.equals("") || portName.equals("/dev/")){
			ErrorNumber = 1;
			return false;
		}else if(portName.equals("ERROR_6")){
			ErrorNumber = 6;
			return false;
		}
		// The board is probed again here, so an upload started by CALIB or TEST gets a bc for the
		// board that is attached right now.
		updateBuildConstant();
		
		String arg = null;
		String exe = null;
		
		List<String> commands = new ArrayList<String>();

		//--Writer--------------------------------------------------
		exe = bc.ArduinoSystemPath + bc.AVRDUDE;
		if(osName.indexOf("Windows") >= 0){
			exe += ".exe";
		}else if(osName.indexOf("Linux") >= 0){
			// Linux は Arduino IDE 固定パス
			exe = "/usr/share/arduino/hardware/tools/avrdude";
		}
		
		// On Linux the configured config path is replaced by the fixed one, matching the fixed
		// tool path chosen above.
		arg = "-C" + bc.ArduinoSystemPath + bc.AVRDUDE_CONF + " ";
		if(osName.indexOf("Linux") >= 0){
			// Linux は Arduino IDE 固定パス
			arg = "-C/usr/share/arduino/hardware/tools/avrdude.conf ";
		}
		arg += bc.AVRDUDE_OPTION() + " ";
		// The -P argument comes from getPortArg, while the replies use getPortName. The two may
		// differ in form.
		arg += "-P" + port.getPortArg() + " ";
		arg += "-Uflash:w:" + hexfile + ":i";
		
		String[] args = arg.split(" ");
		commands.add(exe);
		for(int i = 0; i < args.length; i++){
			// Any "-v" token from the option string is dropped before the uploader is started.
			if(!args[i].equals("-v")){
				System.out.println(args[i]);
				commands.add(args[i]);
			}
		}
		try {
			System.out.println(commands);
			ProcessBuilder pb = new ProcessBuilder(commands);
			Process p = pb.start();
			// Waits for the upload to finish, then reads stderr to classify failures.
			int ret = p.waitFor();
			
			//---- error
			try{
				BufferedReader br = new BufferedReader(new InputStreamReader(p.getErrorStream()));
				String error;
				// The first matching stderr line sets ErrorNumber and ends the upload: 1 means no
				// port, 2 means busy or denied, 3 means no sync, 4 means I/O error, 5 means
				// missing file, 6 means another open failure.
				while ((error = br.readLine()) != null) {
					System.out.println("Error is " + error);
					// Port open failures are split by OS. On Windows, the localized access-denied
					// text gives 2 and anything else gives 6. On Linux and Mac, "No such file"
					// gives 1 and "busy" gives 2.
					if(error.contains("can't open device") || error.contains("cannot open port")){
						if(osName.indexOf("Windows") >= 0){
							// A port name containing "null" is reported on Windows as no port
							// found (code 1).
							if(portName.contains("null")){
								ErrorNumber = 1;
								System.out.println("Can't find Com port.");
								return false;
							}
							if(error.contains("アクセスが拒否されました")){
								ErrorNumber = 2;
								br.close();
								System.out.println("Avrdude: " + ret);
								return false;
							}else{
								ErrorNumber = 6;
								br.close();
								System.out.println("Avrdude: " + ret);
								return false;
							}
						}else if(osName.indexOf("Linux") >= 0 || osName.indexOf("Mac") >= 0){
							if(error.contains("No such file")){
								ErrorNumber = 1;
							}else if(error.contains("busy")){
								ErrorNumber = 2;
							}else {
								ErrorNumber = 6;
							}
							br.close();
							System.out.println("Avrdude: " + ret);
							return false;
						}
					}
					if(error.contains("not in sync: resp=0x00")){
						ErrorNumber = 3;
						br.close();
						System.out.println("Avrdude: " + ret);
						return false;
					}
					if(error.contains("write error:") | error.contains("read error:")){
						ErrorNumber = 4;
						br.close();
						System.out.println("Avrdude: " + ret);
						return false;
					}
					if(error.contains("can't open input file")){
						ErrorNumber = 5;
						br.close();
						System.out.println("Avrdude: " + ret);
						return false;
					}
				}
				// If no stderr line matches a known pattern, the upload counts as successful. The
				// exit code is only printed.
				br.close();
			}catch (IOException e) {

			}
		
			//---- finish
			System.out.println("Avrdude: " + ret);
			
		} catch (IOException e) {
			System.out.println("IOException!!:" + e);
			ErrorNumber = 5;
			return false;
		} catch (InterruptedException e) {
			System.out.println("InterruptedException!!:" + e);
			ErrorNumber = 5;
			return false;
		}
		
		return true;
	}
	
	/**
	 * Uploads a fixed hex file and sends the same port-name reply or error reply that RUN sends.
	 * No build step runs first.
	 */
	static void transferBoardSide(OutputStream stream, String hexFile)
	{
		boolean isTransferred = transferUserProgram( hexFile );
		if(isTransferred){
			PortManager port = PortManager.getInstance();
			try {
				String data = port.getPortName() + ";\r\n";
				byte[] msg = data.getBytes("ASCII");
                System.out.println(data);
                stream.write(msg, 0, msg.length);
				
				data = msg.length + ";\r\n";
                msg = data.getBytes("ASCII");
                stream.write(msg, 0, msg.length);
                
                data = "FINISH\r\n";
                msg = data.getBytes("ASCII");
                stream.write(msg, 0, msg.length);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			sendErrorMessage(stream);
		}
	}
	
	/**
	 * Sends only the port name. Its error path prints the exception and sends nothing else.
	 */
	static void notifyPortName(OutputStream stream) {
		PortManager port = PortManager.getInstance();
		try {
            String data = port.getPortName() + ";\r\n";
			byte[] msg = data.getBytes("ASCII");
			stream.write(msg, 0, msg.length);
			
			data = msg.length + ";\r\n";
            msg = data.getBytes("ASCII");
            stream.write(msg, 0, msg.length);
            
            data = "FINISH\r\n";
			msg = data.getBytes("ASCII");
			stream.write(msg, 0, msg.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// Studuino2 と Studuino の判別ができるように
	// このタイミングで情報を判別する
	static BoardType getBoardType() {
		// These bytes are sent unchanged as a query to the board, and byte 2 of the reply decides
		// the board type.
		final byte[] READ_SIGNATURE = { 0x75, 0x20 };
		Connector rc = new Connector();
		String portName = PortManager.getInstance().getPortName();
		// If the port cannot be opened, null is returned and updateBuildConstant falls back to
		// STUDUINO.
		if ( !rc.openPort( portName ) ) {
			System.out.println( "Can't open the port." );
			return null;
		}
		// wait 200ms
		try { Thread.sleep( 200 );
		} catch ( InterruptedException e ) { e.printStackTrace(); }
		rc.send( READ_SIGNATURE );
		// The buffer starts zero-filled, so if fewer than 3 bytes arrive, data[2] is 0 and the
		// board is taken to be STUDUINO.
		byte[] data = new byte[5];
		int num = rc.receive( data, 5 );
		System.out.println( String.format( "num: %d [2]: %d", num, data[2]) );
		rc.closePort();
		// [2]: 0x95
		if ( data[2] == ((byte)0x95) ) {
			System.out.println( "ATMEGA328P" );
			return BoardType.STUDUINO2;
		}
		System.out.println( "ATMEGA168PA" );
		return BoardType.STUDUINO;
	}
	
	//--------------------------------------------------------------
	//ARDUINOの書き込み情報を更新する
	//-------------------------------------------------------------
	static void updateBuildConstant() {
		// Each call opens and closes the serial port with a 200 ms wait, so every build or upload
		// pays this probe.
		BoardType board = getBoardType();
		if ( board == null ) {
			//最悪、Studuino1で
			board = BoardType.STUDUINO;
		}
		bc = getBuildConst( board );
	}
	
	static BuildConst getBuildConst( BoardType boardType ) {
		// OS ごとにビルド定数を選ぶ
		BuildConst bc;
		// Picks the constants by OS: Windows uses BuildConst10x_v2, Mac uses BuildConst10x, and
		// all others use BuildConst. The local bc shadows the static field until it is returned.
		if ( osName.contains( "Windows" ) ) {
			bc = new BuildConst10x_v2( boardType );
		} else if ( osName.contains( "Mac" ) ) {
			bc = new BuildConst10x( boardType );
		} else {
			bc = new BuildConst( boardType );
		}
		return bc;
	}
}
