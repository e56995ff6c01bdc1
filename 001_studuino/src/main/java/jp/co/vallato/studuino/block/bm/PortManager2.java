/*
 * Returns a port for the board, reusing the previously returned name while the comm library still
 * lists it and otherwise asking PortManager for a fresh one. The result, null when nothing is
 * found, is kept for the next call.
 */
package jp.co.vallato.studuino.block.bm;

import gnu.io.CommPortIdentifier;

import java.util.Enumeration;

/**
 * PortManager2
 * studuinoへの接続ポートを確保する
 */
public class PortManager2 {
	
	/**
	 * 最後に見つけたポート名
	 */
	private String lastOpenedPort;
	
    /**
     * studuinoの接続ポートを取得する
     * @return ポート名（見つからないときはnull）
     */
    public String getStuduinoPort() {
        String port = null;
        
        // １．直前（lastOpenedPort）と同じポートが使用可能か
        if(lastOpenedPort != null) {
            Enumeration ports = CommPortIdentifier.getPortIdentifiers();
            while(ports.hasMoreElements()) {
                CommPortIdentifier elm = (CommPortIdentifier)ports.nextElement();
                if(elm.getName().equals(lastOpenedPort)) {
                    port= lastOpenedPort;
                    break;
                }
            }
        }
        
        // ２．searchStuduino()でPortを捜索する
        if(port == null) {
            try {
                port = searchStuduino();
            } catch (Exception e) { 
                port = null;
            }
        }

        // Storing null makes the next call skip the reuse check and search again.
        lastOpenedPort = port;
        return port;
    }

    /**
     * PortManagerでポートを探す
     * @return ポート名（空のときはnull）
     */
    private String searchStuduino()  {
        String port = PortManager.getInstance().getPortName();
        // Only an exact empty string becomes null; a Linux or Mac result is never empty, because
        // it keeps its /dev/ prefix.
        if( "".equals(port) ) port = null;
        return port;
    }
   
}
