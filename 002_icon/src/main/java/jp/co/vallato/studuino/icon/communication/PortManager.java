/*
 * Finds the board's serial port name for the running OS, which is detected once from os.name when
 * the singleton is built. On Windows the name comes from the gnu.io port list, and the user is
 * asked to pick a COM port when the remembered one is gone. Mac uses a fixed device. Linux reads
 * the kernel log for the newest pl2303 attach line. getPortName and getPortArg differ only in the
 * Windows form.
 */
package jp.co.vallato.studuino.icon.communication;

import gnu.io.CommPortIdentifier;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class PortManager {
    public static final int WIN = 0;
    public static final int MAC = 1;
    public static final int LINUX = 2;

    private static PortManager instance = new PortManager();
    private String lastFoundPort;
    private int OSCode= -1;

    private PortManager(){
        // Windows is tested first, then Linux, then Mac; any other OS leaves OSCode at -1, and
        // both getters then return an empty string.
        String osName = System.getProperty("os.name");
        if( osName.indexOf("Windows") >= 0) OSCode = WIN;
        else if( osName.indexOf("Linux") >= 0) OSCode = LINUX;
        else if( osName.indexOf("Mac") >= 0) OSCode = MAC;
    }

    public static PortManager getInstance(){
        return instance;
    }

    public String getPortName(){
        String port = "";
        switch (OSCode){
            case WIN: port = getWinPort();  break;
            case MAC: port = "/dev/" + getMacPort(); break;
            case LINUX: port = "/dev/" + getLinuxPort(); break;
        }
        return port;
    }


    public String getPortArg(){
        String port = "";
        switch (OSCode){
            // The literal produces the Win32 device prefix \\.\, so COM12 becomes \\.\COM12.
            case WIN: port = "\\\\.\\" + getWinPort();  break;
            case MAC: port = "/dev/" + getMacPort(); break;
            case LINUX: port = "/dev/" + getLinuxPort(); break;
        }
        return port;
    }

    private String getWinPort(){
        String portName = null;
        // The remembered port is reused only while the port list still contains it. Whatever is
        // chosen is stored, even an empty string, and an empty string matches no port, so the next
        // call asks again.
        if(lastFoundPort != null){
            Enumeration<CommPortIdentifier> ports = CommPortIdentifier.getPortIdentifiers();
            while(ports.hasMoreElements()){
                CommPortIdentifier elm = ports.nextElement();
                if(elm.getName().equals(lastFoundPort)){
                    portName = lastFoundPort;
                    break;
                }
            }
            if(portName == null){
                portName = checkSerialPort();
            }
        }else{
            portName = checkSerialPort();
        }
        lastFoundPort = portName;
        return portName;
    }

    private String getMacPort(){
        return "cu.usbserial";
    }


    private String getLinuxPort(){
        String portName;
        ProcessBuilder pb = new ProcessBuilder("dmesg");    // linux限定のコマンド
        pb.redirectErrorStream(true);
        try {
            Process p = pb.start();

            // All output is read before waitFor, so the process cannot stall on a full pipe; on an
            // I/O error or an interruption the name is empty and the caller gets just /dev/.
            portName = readPl2303Device(p.getInputStream());     // StandardOutputの読み取り(同期処理)
            p.waitFor();    // Processの終了を待つ
        } catch (IOException e) {
            portName = "";
        } catch (InterruptedException e){
            portName = "";
        }
        return portName;
    }

    private String readPl2303Device(InputStream is) throws IOException{
        BufferedReader br = new BufferedReader(new InputStreamReader(is));

        try {
            String line;
            String lastLine = "";
            while ((line = br.readLine()) != null) {
                // Later matches overwrite earlier ones, so the newest attach wins. Its first
                // space-separated token containing tty is returned; for example, a line ending
                // attached to ttyUSB0 gives ttyUSB0. No match returns an empty string.
                if( line.contains("pl2303") && line.contains("attached") && line.contains("tty")){
                    lastLine = line;
                }
            }
            String[] token = lastLine.split(" ");
            for (int i = 0; i < token.length; i++) {
                // ttyを含むトークンを抜き出す
                if (token[i].contains("tty") ) {
                    return token[i];
                }
            }
            return "";
        } finally {
            br.close();
        }
    }

    String checkSerialPort(){
        Enumeration<CommPortIdentifier> ports = CommPortIdentifier.getPortIdentifiers();

        ArrayList<String> strPort = new ArrayList<String>();
        while ( ports.hasMoreElements() ) {
            CommPortIdentifier elm= ports.nextElement();

            System.out.println(elm.getName());

            // COMを含むポート名をリストに追加
            if (elm.getName().contains("COM")) {
                strPort.add(elm.getName());
            }
        }
        if (strPort.size() > 0){
            final JComboBox jcb = new JComboBox();
            jcb.setModel(new DefaultComboBoxModel(strPort.toArray()));

            JOptionPane jop = new JOptionPane(jcb, JOptionPane.PLAIN_MESSAGE);
            JDialog jd = jop.createDialog("ポートの選択");
            jd.setAlwaysOnTop(true);
            // createDialog builds a modal dialog, so this waits until it is closed; the model
            // starts with the first port selected, so closing without a choice still returns that
            // port.
            jd.setVisible(true);

            String s = (String)jcb.getSelectedItem();
            jd.dispose();
            if (s != null && s.length() > 0){
                return s;
            }

        } else {
            JOptionPane.showMessageDialog(null, "有効なポートが見つかりませんでした。", "", JOptionPane.WARNING_MESSAGE);
        }

        return "";

    }

}
