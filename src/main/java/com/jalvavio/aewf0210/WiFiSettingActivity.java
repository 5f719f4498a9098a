/*
 * Edits the Wi-Fi access point name and the first power socket's place, ID and password, and saves
 * them to the app-private file SocketFile.txt. onCreate looks up the fields and calls readFile,
 * which loads the SSID and every socket record into powerSocket and shows socket 0 in the fields.
 * On OK, the inputs are checked in order, and the first failure opens a dialog that keeps the
 * screen open. Once all checks pass, writeSocketDataFile rewrites the whole file from the fields
 * and the loaded records, and the activity finishes.
 */
package com.jalvavio.aewf0210;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WiFiSettingActivity extends Activity {
    private final static String LogHead="WiFiSetting";
    //ファイルのリード及びライト関連定数
    private FileInputStream File_IS,SSID_IS;
    private FileOutputStream File_OS,SSID_OS;
    //インタフェース定数
    private Button btn_WiFiSSID_OK,btn_WiFiSSID_CANCEL;
    private EditText edt_WiFiSSID,edt_WiFiSocketPlace,edt_WiFiSocketID,edt_WiFiSocketPassWord;
    //その他の変数
    // A blank socket 0 stays when SocketFile.txt is missing, so the save still has one to write.
    private PowerSocket[] powerSocket={new PowerSocket()};
    /**
     * The ID and password must have exactly these lengths; the input filters cap typing at them,
     * and the OK check rejects anything shorter.
     */
    private final int SocketIDStringLength=8;
    private final int SocketPWStringLength=4;

    /**
     * Result codes returned to the caller: 0 after a successful save, 1 after Cancel.
     */
    private final int WiFi_SETTING_OK=0;
    private final int WiFi_SETTING_EXIT=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wi_fi_setting);
        // The fields are looked up before readFile runs, because readFile writes the loaded values
        // into them.
        edt_WiFiSSID= (EditText)findViewById(R.id.edt_WiFiSSID);
        edt_WiFiSocketID=(EditText)findViewById(R.id.edt_WiFiSocketID);
        edt_WiFiSocketPassWord=(EditText)findViewById(R.id.edt_WiFiSocketPassWord);
        edt_WiFiSocketPlace =(EditText)findViewById(R.id.edt_WiFiSocketPlace);
        edt_WiFiSocketID.setFilters(new InputFilter[]{new InputFilter.LengthFilter(SocketIDStringLength)});
        edt_WiFiSocketPassWord.setFilters(new  InputFilter[]{new InputFilter.LengthFilter(SocketPWStringLength)});

        //ファイルを読み込み
        readFile();

        //AP名指定OKボタン
        btn_WiFiSSID_OK =(Button)findViewById(R.id.btn_WiFiSSID_OK);
        //AP名指定CancelDボタン
        btn_WiFiSSID_CANCEL=(Button)findViewById(R.id.btn_WiFiSSID_CANCEL);
        //Lisnerの追加
        btn_WiFiSSID_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first failing check is reported. For example, ID "1234567" has 7
                // characters, so it fails here and the password, place and SSID are not checked.
                if (edt_WiFiSocketID.getText().toString().length()!=SocketIDStringLength){
                    SocketDataIncorrect(getString(R.string.msg_WiFiSocketIDIncorrect));
                }else if(edt_WiFiSocketPassWord.getText().toString().length()!=SocketPWStringLength){
                    SocketDataIncorrect(getString(R.string.msg_WiFiSocketPassWordIncorrect));
                }else if(edt_WiFiSocketPlace.getText().toString().equalsIgnoreCase("")){
                    SocketDataIncorrect(getString(R.string.msg_WiFiSocketPlaceIncorrect));
                }else if(edt_WiFiSSID.getText().toString().equalsIgnoreCase("")){
                    SocketDataIncorrect(getString(R.string.msg_WiFiSSIDIncorrect));
                }else{
                    // Nothing is saved unless all four checks pass.
                    writeSocketDataFile();
                    setResult(WiFi_SETTING_OK);
                    finish();
                }
            }
        });

        btn_WiFiSSID_CANCEL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(WiFi_SETTING_EXIT);
                Log.e(LogHead, "setResult WiFi_SETTING_EXIT = " + WiFi_SETTING_EXIT);
                finish();
            }
        });
    }


    @Override
    protected void onResume(){
        super.onResume();

    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_wi_fi_setting, menu);
        return true;
    }

    /**
     * One socket record as stored in the file. A new record has null strings and six zero schedule
     * bytes. pSStatus is neither read nor written by the file code.
     */
    private class PowerSocket{
        private String pSPlace,pSID,pSPassWord;
        private byte[] pSSchedule = new byte[6];
        private int pSStatus =2;
        public PowerSocket(){};
    }

    /**
     * File layout: a UTF SSID, an int socket count, then for each socket three UTF strings (place,
     * ID, password) followed by schedule bytes. Exceptions are only printed, leaving whatever
     * powerSocket holds at that point.
     */
    private void readFile(){
        try {
            SSID_IS = openFileInput("SocketFile.txt");
            DataInputStream dataIn = new DataInputStream(SSID_IS);
            //AP名（SSID）を読み込み
            powerSocket=null;
            String TcpSocketSSID=dataIn.readUTF();
            // A first string equal to this marker, ignoring case, means the file holds no socket
            // data, so only a blank socket is set up.
            if (!TcpSocketSSID.equalsIgnoreCase("NotAvailableSSDI")){
                int pSCount=dataIn.readInt();
                powerSocket=new PowerSocket[pSCount];
                Log.e(LogHead,"FileInput : SSID "+TcpSocketSSID+" Socket# = "+pSCount);
                for(int i=0;i<pSCount;i++){
                    powerSocket[i]=new PowerSocket();
                    powerSocket[i].pSPlace =dataIn.readUTF();
                    powerSocket[i].pSID=dataIn.readUTF();
                    powerSocket[i].pSPassWord=dataIn.readUTF();
                    dataIn.read(powerSocket[i].pSSchedule);
                };
                //Viewに反映
                edt_WiFiSSID.setText(TcpSocketSSID);
                // Only socket 0 is shown for editing; the other records are kept in memory and
                // written back unchanged.
                edt_WiFiSocketPlace.setText(powerSocket[0].pSPlace);
                edt_WiFiSocketID.setText(powerSocket[0].pSID);
                edt_WiFiSocketPassWord.setText(powerSocket[0].pSPassWord);
                Log.e(LogHead,"FileInput : File Read Down!");
            }else{
                powerSocket=new PowerSocket[1];
                powerSocket[0]=new PowerSocket();
            }
            dataIn.close();SSID_IS.close();
        }catch(FileNotFoundException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Writes in the same layout that readFile expects, so the count written must match the records
     * written.
     */
    private void writeSocketDataFile(){
        try {
            // MODE_PRIVATE replaces any earlier contents of the file.
            File_OS = openFileOutput("SocketFile.txt",MODE_PRIVATE);
            DataOutputStream dataOut = new DataOutputStream(File_OS);
            //AP名（SSID）と登録ソケットの個数を書き込み
            dataOut.writeUTF(edt_WiFiSSID.getText().toString());
            Log.e(LogHead,"writeSockeFile : SSID = "+edt_WiFiSSID.getText().toString());
            // The count is taken from the loaded array, so sockets beyond the first survive a
            // save.
            dataOut.writeInt(powerSocket.length);
            //ソケット０を個別に書き込み
            dataOut.writeUTF(edt_WiFiSocketPlace.getText().toString());
            dataOut.writeUTF(edt_WiFiSocketID.getText().toString());
            dataOut.writeUTF(edt_WiFiSocketPassWord.getText().toString());
            dataOut.write(powerSocket[0].pSSchedule);
            //残りのソケットを書き込み
            for(int i=1;i<powerSocket.length;i++){
                dataOut.writeUTF(powerSocket[i].pSPlace);
                dataOut.writeUTF(powerSocket[i].pSID);
                dataOut.writeUTF(powerSocket[i].pSPassWord);
                dataOut.write(powerSocket[i].pSSchedule);
            };
            dataOut.close();File_OS.close();
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Shows a modal notice with the given message.
     */
    private void SocketDataIncorrect(String msgContent){
        final AlertDialog.Builder altSocketDataIncorrect= new AlertDialog.Builder(this);
        altSocketDataIncorrect.setTitle(R.string.msg_WiFiSocketDataIncorrect_title);
        altSocketDataIncorrect.setMessage(msgContent);
        altSocketDataIncorrect.setIcon(android.R.drawable.ic_dialog_info);
        // The dialog cannot be dismissed by back or an outside tap; the empty positive handler
        // just closes it, leaving the user on the form to correct the input.
        altSocketDataIncorrect.setCancelable(false);
        altSocketDataIncorrect.setPositiveButton(R.string.msg_WiFiSocketDataIncorrect_positive,new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog,int which){
                    }
                }
        );
        altSocketDataIncorrect.show();
    }
}
