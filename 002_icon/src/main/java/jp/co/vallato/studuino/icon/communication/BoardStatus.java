/*
 * Names the board states; the first three carry the path of a hex file in the etc directory under
 * the working directory, returned by getPath.
 */
package jp.co.vallato.studuino.icon.communication;

import java.io.File;

public enum BoardStatus {
    //アップロードするHEXファイルのファイルパスを持つ。
    TestEnvironment("TestMode.cpp.hex"),    // 基板の初期アップロード(疎通)テスト用ファイル
    SensorViewer("SensorViewer.cpp.hex"),   // センサーの値を確認するためのファイル
    IRRecord("IRRecordMode.cpp.hex"),
    UserProgram(""),    // ボードでユーザープログラムが走行中の状態
    Indetermination("");    // アップロードファイルが保証されない状態

    private final String TestModePath = "." + File.separator + "etc" + File.separator;
    private String path;

    private BoardStatus(String p){
        // TestModePath is set before this body runs, so on Windows TestEnvironment gets
        // .\etc\TestMode.cpp.hex; an empty name leaves just the directory.
        this.path = TestModePath + p;
    }

    public String getPath(){
        return path;
    }

}
