/*
 * Drives the serial link to the board as a singleton that remembers which program the board last
 * received. connectBoard works on a timer thread: it uploads the hex file for the wanted
 * BoardStatus only when currentState differs, opens the port, sends the connect command, switches
 * the board into the wanted mode, sends two DC motor correction values, then records the state,
 * with progress shown in a StateIndicator. build uploads the user's program and marks the state
 * UserProgram, so a later connectBoard uploads its hex file again.
 */
package jp.co.vallato.studuino.icon.communication;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.vallato.studuino.block.bm.Main;
import jp.co.vallato.studuino.icon.CalibInfo;
import jp.co.vallato.studuino.icon.IOManager;
import jp.co.vallato.studuino.icon.MainFrame;
import jp.co.vallato.studuino.icon.forms.StateIndicator;

public class BoardStatusManager {

    // 接続結果の種類
    public final static int successConnection = 0;
    /**
     * errorNumber takes these values, while the RobotConnector calls return the separate codes
     * below; the two sets overlap (successConnection and NO_RESPONSE are both 0), so they must not
     * be compared with each other.
     */
    public final static int errorOpenPort = 1;
    public final static int errorNoResponse = 2;
    public final static int errorNotConnect = 3;

    final byte START = 0x40; // 送信開始
    final byte END = (byte)0x80;   // 送信完了
    final byte PINIO_SIZE = 0x33;  // ピン数送信(I/O設定情報)
    final byte DATA_SIZE = 0x34;    // センサ値次元数送信
    final byte GYRO_OFF = 0x35;     // ジャイロセンサ軸方向調整値送信コマンド
    final byte CONNECT = (byte)0xF0;    // 通信用コマンド
    final byte MODE_TEST = (byte)0xF2;    // テストモードへ移行
    final byte MODE_SENSORVIEW = (byte)0xF3;    // センサービューモードへ移行(使用しているIOピンを送信、その値をセンサービューに送る)
    final byte CIDFinishSensorWatchMode = (byte)0xF4;    // センサービュー停止
    final byte MODE_IRRECORD = (byte)0xF5; // 赤外線記録モードへ移行
    final byte MODE_GYROCALIB = (byte)0xF6; // ジャイロのキャリブレーションへ移行
    final byte calibStart = 0x00;
    final byte calibModify = 0x01;
    final byte calibStop = 0x02;
    final byte calibSet = 0x03;


    public static final int ACK = 0x01;
    public static final int NACK = 0xFF;

    public static final int RET_ACK = 0x01;
    public static final int RET_NACK = 0x02;

    /**
     * The connect sequence treats only NO_RESPONSE and NOT_CONNECT as failures; any other return
     * lets it continue.
     */
    public static final int NO_RESPONSE = 0x00;
    public static final int NOT_CONNECT = 0x03;
    public static final int RECV_SUCCESS = 0x04;

    /**
     * Starts as Indetermination, so the first connectBoard always uploads a hex file.
     */
    private BoardStatus currentState;   // 現在のボードの状態
    private static BoardStatusManager instance = new BoardStatusManager();
    private RobotConnector robotConnector = RobotConnector.getInstance();

    StateIndicator indicator;
    /**
     * Written by the timer task and read when connectBoard returns, so it holds whatever the task
     * has set by then.
     */
    private int errorNumber;    // ボード操作中のエラー

    private BoardStatusManager() {
        currentState = BoardStatus.Indetermination;
    }

    public static BoardStatusManager getInstance() {
        return instance;
    }

    /**
     * 基板と接続を確立し、送信したい状態に移行させる
     * まずはテスト環境でアップロードを行い、疎通確認。
     * 次にsetupに送信する処理を実行させる。
     *
     */
    public int connectBoard(final BoardStatus desiredState) {

        errorNumber = successConnection;

        final Timer t = new Timer();
        // The task's updateStatus and hideStatus calls use the indicator that updateStatus(0)
        // below creates; the 500 ms delay lets that creation come first.
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                t.cancel(); // one run: the timer's thread ends after it
                // indicator
                updateStatus(1, MainFrame.res.getString("BoardStatusManager.status.connecting"));

                // On a failed upload, the transfer's own code from Main.ErrorNumber is reported,
                // not one of the connection codes.
                if(currentState != desiredState){
                    System.out.println("基板状態：テスト環境以外");
                    // 基板の状態に合わせたアップロード
                    if(!uploadTestEnvironment(desiredState)){
                        // アップロードにエラーがあれば脱出
                        errorNumber = Main.ErrorNumber;
                        hideStatus();
                        return;
                    }
                    // Recorded right after the upload, so a later call skips it even if the steps
                    // below fail, unless procError resets the state.
                    currentState = desiredState;
                }
                System.out.println("基板状態：テスト環境");
                // 接続確認(初期アップロードは完了している状況)
                // ポートオープン
                if(!robotConnector.openPort()){
                    // ポートのオープンに失敗した場合、脱出。
                    errorNumber = errorOpenPort;
                    hideStatus();
                    return;
                }
                // 2秒待つ
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e){
                    e.printStackTrace();
                }

                // 接続コマンド
                int ferr = errorNoResponse;
                System.out.println("===================接続確立===================");
                ferr = robotConnector.connect(BoardStatusManager.this.CONNECT); // 接続コマンドの送信
                if (ferr == NO_RESPONSE) {
                    robotConnector.closePort();
                    errorNumber = errorNoResponse;
                    hideStatus();
                    return;
                }else if(ferr == NOT_CONNECT){
                    errorNumber = errorNotConnect;
                    hideStatus();
                    return;
                }
                // エラーがなければ次の処理
                updateStatus(2, MainFrame.res.getString("BoardStatusManager.status.TransferingTestMode"));

                // モードの種類別処理
                System.out.println("===================処理モード===================");
                // TestEnvironment and SensorViewer confirm the mode with connect2, and IRRecord
                // uses connect; UserProgram and Indetermination have no case, so ferr keeps the
                // connect command's result.
                switch (desiredState) {
                    case TestEnvironment:
                        ferr = robotConnector.connect2(BoardStatusManager.this.MODE_TEST); // テストモード確認
                        break;

                    case SensorViewer:
                        ferr = robotConnector.connect2(BoardStatusManager.this.MODE_SENSORVIEW); // センサービューモード確認
                        // The pin and sensor setup must follow the switch to sensor view mode,
                        // since the board expects this setup after the mode command. A failed
                        // setup has closed the port and counts as no response.
                        if (ferr != NO_RESPONSE && ferr != NOT_CONNECT && !shiftToSensorMode()) {    // ピン情報を送信。
                            ferr = NO_RESPONSE;
                        }
                        break;

                    case IRRecord:
                        ferr = robotConnector.connect(BoardStatusManager.this.MODE_IRRECORD); // 赤外線モードへの移行
                        break;

                }
                
                if (ferr == NO_RESPONSE) {
                    robotConnector.closePort();
                    errorNumber = errorNoResponse;
                    hideStatus();
                    return;
                }else if(ferr == NOT_CONNECT){
                    errorNumber = errorNotConnect;
                    hideStatus();
                    return;
                }
                // エラーがなければ次の処理

                // DCモーターの補正値を送信
                ferr = robotConnector.testModeDCMotorCalib((byte)6, (byte)CalibInfo.getInstance().getDCRateInfo(0));
                if (ferr == NO_RESPONSE || ferr == NOT_CONNECT) {
                    robotConnector.closePort();
                    errorNumber = (ferr == NO_RESPONSE) ? errorNoResponse : errorNotConnect;
                    hideStatus();
                    return;
                }
                ferr = robotConnector.testModeDCMotorCalib((byte)7, (byte)CalibInfo.getInstance().getDCRateInfo(1));
                if (ferr == NO_RESPONSE || ferr == NOT_CONNECT) {
                    robotConnector.closePort();
                    errorNumber = (ferr == NO_RESPONSE) ? errorNoResponse : errorNotConnect;
                    hideStatus();
                    return;
                }

                // The last step shows 75 percent (25 times 3) before the indicator is closed.
                updateStatus(3, MainFrame.res.getString("BoardStatusManager.status.DoneTestMode"));
                hideStatus();
                currentState = desiredState;
            }
        }, 500);

        // Creates and shows the indicator; connectBoard returns errorNumber as it stands once this
        // call returns.
        updateStatus(0, MainFrame.res.getString("BoardStatusManager.status.connecting"));
        return errorNumber;
    }

    /**
     * 通信を切断する。
     */
    public void disconnectBoard() {
        // Only closes the port; currentState is kept, so a later connectBoard for the same state
        // skips the upload.
        RobotConnector rc = RobotConnector.getInstance();
        rc.closePort();
    }

    /**
     * 基板へプログラムを送信する。
     * 基板の状態に関係なくプログラムを送信する。
     * 送信に成功した場合はUserProgramの状態に移行する。
     * @return 送信の際のエラーコードを返す。
     */

    public int build() {

        Main.makeAndTransferProgram(System.out);
        // The transfer reports its result only through Main.ErrorNumber; 0 marks the board as
        // running the user program.
        int result = Main.ErrorNumber;

        if(result == 0){
            currentState = BoardStatus.UserProgram;
        }
        return result;
    }


    /**
     * セットアップ　センサー値配列の要素数を送信
     * 次にステータスをセンサービューモードに移行させる
     *
     */
    private boolean shiftToSensorMode() {

        // Sends the setup as three-byte frames through syncSend: START START 0, one frame per pin
        // entry, PINIO_SIZE with the entry count, GYRO_OFF with two zeros, then END END 0. After
        // each frame, procError handles a failure and the method returns false at once; it returns
        // true only after the end frame.
        boolean ret = false;

        // コネクタごとの値の種類の数を取得
        int pi_num = 0;
        List<byte[]> info = IOManager.getIO().getPinNumberInfo();
        // 送信開始コマンド
        int err = robotConnector.syncSend(new byte[]{ START , START , 0x0 }, 30 , true);
        System.out.println(String.format("Sending start command. Return: %d", err));
        procError(err);//エラー処理
        if(err == NO_RESPONSE || err == NOT_CONNECT){
            return ret;
        }
        // センサ値の数を送信
        for(byte[] elm : info){
            // Only the first three bytes of each entry are sent, so each array needs at least
            // three; three entries give the count frame 0x33, 3, 0.
            err = robotConnector.syncSend(new byte[]{elm[0], elm[1], elm[2]}, 30, true);
            System.out.println(String.format("Sending sensor info. Return: %d", err));
            procError(err);//エラー処理
            if(err == NO_RESPONSE || err == NOT_CONNECT){
                return ret;
            }
            ++pi_num;
        }

        // ピン数を送信
        err = robotConnector.syncSend(new byte[]{PINIO_SIZE, (byte)pi_num, 0x0 }, 30 , true);
        procError(err);//エラー処理
        if(err == NO_RESPONSE || err == NOT_CONNECT){
            return ret;
        }
        System.out.println(String.format("Sending sensor num. Return: %d", err));

        // ジャイロセンサの調整値(常に0を送る)
        byte[] offset = {0x0,0x0};
        
        err = robotConnector.syncSend(new byte[]{GYRO_OFF, offset[0], offset[1] }, 30 , true);
        procError(err);//エラー処理
        if(err == NO_RESPONSE || err == NOT_CONNECT){
            return ret;
        }
        System.out.println(String.format("Sending gyro offset. Return: %d", err));

        // 終了コマンドの送信
        err = robotConnector.syncSend(new byte[]{END , END , 0x0 }, 30 , true);
        procError(err);//エラー処理
        if(err == NO_RESPONSE || err == NOT_CONNECT){
            return ret;
        }
        System.out.println(String.format("Sending end command. Return: %d", err));
        ret = true;

        return  ret;
    }

    /*
     * 基板テスト用環境(最初のアップロード)の構築
     * アップロード結果を返す。
     */
    private boolean uploadTestEnvironment(BoardStatus target){
        return Main.transferUserProgram(target.getPath());
    }

    /*
     * @param ferr エラーコード
     */
    private void procError(int ferr) {
        // Either failure closes the port and marks the state unknown, so the next connectBoard
        // uploads again; RET_NACK and any other code change nothing.
        if (ferr == NO_RESPONSE) {
            robotConnector.closePort();
            currentState = BoardStatus.Indetermination;
        }else if(ferr == NOT_CONNECT){
            robotConnector.closePort();
            // Losing the connection while sending this setup leaves the board state unknown.
            currentState = BoardStatus.Indetermination;
        }
    }

    void updateStatus(int status, String label){
        // Only status 0 builds a new indicator, so every sequence must begin with it, and
        // hideStatus disposes of it; progress is 25 per step, so status 2 shows 50.
        if (status == 0) {
            indicator = new StateIndicator();
            indicator.setLocationRelativeTo(null);
        }
        indicator.setProgress(25*status);
        indicator.setLabel(label);
        indicator.setModal(true);
        indicator.setVisible(true);
    }

    void hideStatus() {
        indicator.setVisible(false);
        indicator.dispose();
    }

}
