/*
 * Drives one network tag reader, reached over TCP at an IP address, through a shared singleton
 * whose methods each answer a Flutter MethodChannel Result. Each public operation does its reader
 * work on a new thread and replies through sengMsg, which posts message 2 to the handler so every
 * Result is answered on the handler's thread. Tags reported by PrintListener are posted one at a
 * time as message 1; the handler turns each into an event string and keeps a per-EPC count. A
 * reader error shuts the reader down and schedules a reconnect ten seconds later, which may
 * restart reading. A connect must succeed before reading or setting, and getSetting must run
 * before setting when powers are sent, because setting reads the parameters it stored.
 */
package com.example.valderex_flutter_pts_sreader;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.json.Reader_Param;
import com.lorratec.Gpio_Info;
import com.lorratec.ReaderException;
import com.lorratec.ReaderListener;
import com.lorratec.SReader;
import com.lorratec.TagData;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import garrelor.EPC;
import io.flutter.plugin.common.MethodChannel.Result;

public class ValderexSreaderUtil {

    /**
     * The single instance; the Context passed on the first getInstance call is the one kept.
     */
    static ValderexSreaderUtil _instance;
    public Context context;
    private Reader_Param info;
    public SReader reader = null;

    /**
     * True from the moment startRead starts its thread until endRead, shutdown, a ReaderException
     * or a failed start clears it.
     */
    boolean isRead = false;
    /**
     * Set only after a connect succeeds in Reader_connect_thread, and cleared by a failed connect,
     * disConnect or a ReaderException.
     */
    boolean isConnect = false;
    /**
     * When true, a successful connect posts message 3 to start reading, and startRead sends no
     * reply for that start.
     */
    boolean connectAndReader = false;
    /**
     * One listener for the reader: startReadThread adds it, and endRead and getSetting remove it.
     */
    ReaderListener listener = new PrintListener();
    Thread thread = null;
    /**
     * Overwritten by Reader_connect and connectAndReader; reconnects from the handler and
     * startRead from message 3 use whatever value it holds.
     */
    String ip = "192.168.1.136";
    private Set<String> epcSet = null;
    private List<EPC> listEpc = null;
    /**
     * Created together on the first tag; mapEpc gives each EPC's index in listEpc, and epcSet
     * holds the same keys.
     */
    private Map<String, Integer> mapEpc = null;
    /**
     * The value 2 marks a connect started by message 5, so its outcome is reported as an event; a
     * successful connect resets it to 0.
     */
    int reConnectTime=0;
    // The Result of the connect call that the next run of Reader_connect_thread answers.
    Result connectResult;


    private ValderexSreaderUtil(Context context) {
        this.context = context;
    }

    static ValderexSreaderUtil getInstance(Context context) {
        if (_instance == null) {
            _instance = new ValderexSreaderUtil(context);
            //声明策略---运行连接停止等多种操作，在主线程中不能耗时操作
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        return _instance;
    }


    //处理标签数据、结果回传与重连消息
    private Handler handler = new Handler() {
        // Message codes: 1 is a tag read, 2 a reply to a Result, 3 a start of reading after
        // connect, 4 and 5 reconnect requests, and 6 to 8 fixed event strings.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    EPC epc = (EPC) msg.getData().getSerializable("epc");
                    sendEartag(epc);
                    // Example: tag A seen first goes to index 0 with count 1; A again raises that
                    // entry to count 2 and takes the new antenna; tag B then goes to index 1 with
                    // count 1.
                    if (epcSet == null) {
                        epcSet = new HashSet<>();
                        listEpc = new ArrayList<>();
                        mapEpc = new HashMap<>();
                        epcSet.add(epc.epc);
                        mapEpc.put(epc.epc, 0);
                        listEpc.add(epc);
                    } else if (epcSet.contains(epc.epc)) {
                        // mapEpc holds an index for every EPC in epcSet, so this lookup is not
                        // null here.
                        int index = mapEpc.get(epc.epc);
                        EPC tepc = listEpc.get(index);
                        tepc.count++;
                        tepc.ant = epc.ant;
                        listEpc.set(index, tepc);

                    } else {
                        epcSet.add(epc.epc);
                        mapEpc.put(epc.epc, listEpc.size());
                        EPC tepc = new EPC();
                        tepc.epc = epc.epc;
                        tepc.ant = epc.ant;
                        tepc.count = 1;
                        listEpc.add(tepc);
                    }
                    break;
                case 2:
                    // The reply array is built by sengMsg as {Result, message}.
                    Object[] reply = (Object[]) msg.obj;
                    ValderexFlutterPtsSreaderPlugin.sendResult((Result) reply[0], (String) reply[1]);
                    break;
                case 3:
                    // Called with a null Result; connectAndReader is still true during this call,
                    // so startRead posts no reply, and it is cleared only afterwards.
                    startRead(ip, null);
                    connectAndReader=false;
                    break;
                case 4:
                    if (!isConnect) {
                        Log.i("readerdbg", "重连");
                        new Thread(Reader_connect_thread).start();
                    }else{
                        Log.i("readerdbg", "已经连接，不再重连");
                    }
                    break;
                case 5:
                    // Message 5 is sent ten seconds after a ReaderException; marking reConnectTime
                    // as 2 makes the connect thread report its outcome as event 6 or 8.
                    if(!isConnect){
                        reConnectTime=2;
                        Log.i("readerdbg", "重连");
                        new Thread(Reader_connect_thread).start();
                    }else{
                        Log.i("readerdbg", "已经连接，不再重连");
                    }
                    break;
                case 6:
                    // Sent when a connect marked by message 5 fails.
                    ValderexFlutterPtsSreaderPlugin.sendEvent("-1001,-1,-1");
                    break;
                case 7:
                    // Sent right away from PrintListener.ReaderException.
                    ValderexFlutterPtsSreaderPlugin.sendEvent("-1002,-1,-1");
                    break;
                case 8:
                    // Sent when a connect marked by message 5 succeeds.
                    ValderexFlutterPtsSreaderPlugin.sendEvent("-1003,-1,-1");
                    break;
            }
        }
    };


    /**
     * When already connected, replies success at once without touching the reader; otherwise the
     * Result is handed to Reader_connect_thread through connectResult.
     */
    public void Reader_connect(String ip, Result result) {
        this.ip=ip;
        if(!isConnect){
            connectAndReader=false;
            connectResult = result;
            new Thread(Reader_connect_thread).start();
        }else{
            sengMsg(result, "connect,success,"+ip);
        }

    }

    /**
     * Replies "getSetting,success,<antNum>,-1,<antL>,<antH>,<q>,<session>,<ip>" followed by
     * sixteen power values. Any exception, including a null reader, yields "getSetting,failed".
     * The parameters are kept in info for setting.
     */
    public void getSetting(String ip, Result result){
        new Thread() {
            public void run() {
                try {
                    int status=reader.getReaderWorkStatus();
                    System.out.println("status:"+status);
                    // When the work status is -1, tag sending and inventory are stopped before the
                    // parameters are read, as endRead does, so a later startRead starts them again.
                    if(status==-1){
                        reader.setReaderStopSendTag();
                        reader.Inventry_stop();
                        isRead = false;
                        reader.removeReadListener(listener);
                    }
                    info = reader.getReaderParam();



                    int ant = info.getAntL();
                    int antH = info.getAntH();
                    int sType = info.getType();
                    int q = info.getQ();
                    int session = info.getSession();

                    String p=getPowersString(info);

                    System.out.println("ant:"+ant);
                    System.out.println("antH:"+antH);
                    System.out.println("info.Type();:"+info.getType());

                    System.out.println("readerdbg q:"+q);
                    System.out.println("readerdbg session:"+session);

                    // Example: type 3 gives 16 antennas, and the power string already begins with
                    // a comma, so it joins straight onto the ip.
                    sengMsg(result, "getSetting,success,"+getAntNum(sType)+",-1,"+ant+","+antH+","+q+","+session+","+ip+p);
                } catch (Exception e) {
                    System.out.println("Exception:"+e.toString());
                    sengMsg(result, "getSetting,failed");
                }
            }
        }.start();
    }

    /**
     * Every value is preceded by a comma, and the first is also preceded by one, so the result
     * reads ",p1,p2,...,p16,". All sixteen values are included whatever the antenna count.
     */
    String getPowersString(Reader_Param info){
        String p = ","+info.getAnt1Power()+",";
        p=p+info.getAnt2Power()+",";
        p=p+info.getAnt3Power()+",";
        p=p+info.getAnt4Power()+",";
        p=p+info.getAnt5Power()+",";
        p=p+info.getAnt6Power()+",";
        p=p+info.getAnt7Power()+",";
        p=p+info.getAnt8Power()+",";
        p=p+info.getAnt9Power()+",";
        p=p+info.getAnt10Power()+",";
        p=p+info.getAnt11Power()+",";
        p=p+info.getAnt12Power()+",";
        p=p+info.getAnt13Power()+",";
        p=p+info.getAnt14Power()+",";
        p=p+info.getAnt15Power()+",";
        p=p+info.getAnt16Power()+",";

        return p;
    }

    /**
     * When already connected, starts reading directly with this Result; startRead then answers
     * only if connectAndReader is false at that moment.
     */
    public void connectAndReader(String ip, Result result){
        this.ip=ip;
        if(!isConnect){
            connectAndReader=true;
            connectResult = result;
            new Thread(Reader_connect_thread).start();
        }else{
            startRead(ip, result);
        }
    }

    private Runnable Reader_connect_thread = new Runnable() {

        @Override
        public void run() {
            // Taken once, so a reconnect later answers no call.
            Result result = connectResult;
            connectResult = null;
            try {
                // connect shuts down any previous reader first, so only one SReader is held at a
                // time.
                connect(ip);
                sengMsg(result, "connect,success,"+ip);

                // Reconnects started by message 5 also report success as event 8, besides the
                // reply to the possibly null Result.
                if(reConnectTime==2){
                    handler.sendEmptyMessage(8);
                }
                reConnectTime=0;
                // isConnect becomes true only after the success reply is posted, and before
                // message 3 starts reading.
                isConnect = true;
                if(connectAndReader){

                    Log.i("readerdbg", "android connectAndReader000000000");
                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }

            } catch (Exception e) {
                Log.i("readerdbg", "android connect Exception"+e.toString());
                // A failure leaves reconnecting to the caller; only a message-5 reconnect also
                // sends event 6.
                sengMsg(result, "connect,failed,"+ip);
                isConnect = false;
                if(reConnectTime==2){
                    Log.i("readerdbg", "android connect Exception"+e.toString());
                    handler.sendEmptyMessage(6);
                }
            }
        }

    };

    /**
     * Example: "E20000000ABC" gives "1,ABC,ant"; twenty zeros followed by "0123" gives
     * "2,123,ant", because parseInt drops the leading zeros; a 16-character EPC starting with "0"
     * loses that first character. Any other EPC sends nothing. A tail that parseInt cannot read is
     * logged here and sends no event.
     */
    private void sendEartag(EPC epc) {
        try {
            if (epc.epc.toString().startsWith("E20000000")) {
                ValderexFlutterPtsSreaderPlugin.sendEvent("1," + epc.epc.toString().substring(9) + "," + epc.ant);
            } else if (epc.epc.toString().startsWith("00000000000000000000")) {
                ValderexFlutterPtsSreaderPlugin.sendEvent("2," + Integer.parseInt(epc.epc.toString().substring(20)) + "," + epc.ant);
            } else if (epc.epc.toString().startsWith("0") && epc.epc.toString().length() == 16) {
                ValderexFlutterPtsSreaderPlugin.sendEvent("1," + epc.epc.toString().substring(1, 16) + "," + epc.ant);
            }
        } catch (Exception e) {
            Log.i("readerdbg", e.toString());
        }
    }

    /**
     * All replies pass through the handler so that Result methods run on the handler's thread
     * rather than on worker threads.
     */
    private void sengMsg(Result result, String msg) {
        Message m = new Message();
        m.what = 2;
        m.obj = new Object[]{result, msg};
        handler.sendMessage(m);
    }

    /**
     * When reading is already on, replies success without starting another thread. Replies are
     * skipped while connectAndReader is true, which is the case for the automatic start after a
     * connect.
     */
    public void startRead(String ip, Result result) {
        System.out.println("readerdbg android startRead--"+isRead);
        if (!isRead) {
            try {

                // isRead is set before the thread starts. The success reply means the thread was
                // started, not that inventory is running; a failure inside the thread is logged
                // and clears isRead, so the next startRead tries again.
                isRead = true;
                thread = new Thread(startReadThread);
                thread.start();

                if(!connectAndReader){
                    sengMsg(result, "startRead,success,"+ip);
                }
            } catch (Exception e2) {
                if(!connectAndReader){
                    sengMsg(result, "startRead,failed,"+ip);
                }
            }
        }else{
            if(!connectAndReader){
                sengMsg(result, "startRead,success,"+ip);
            }
        }
    }

    /**
     * When not reading, replies success without calling the reader. Otherwise isRead is cleared on
     * the worker thread before inventory stops, whether or not stopping succeeds.
     */
    public void endRead(String ip, Result result) {
        System.out.println("readerdbg android endRead");
        if (isRead) {
            new Thread() {
                public void run() {
                    isRead = false;
                    try {
                        reader.Inventry_stop();
                        reader.removeReadListener(listener);
                        sengMsg(result, "endRead,success,"+ip);
                    } catch (Exception e) {
                        System.out.println("readerdbg android endRead"+e.toString());
                        sengMsg(result, "endRead,failed,"+ip);
                    }
                }
            }.start();
        } else {
            System.out.println("readerdbg android endRead6");
            sengMsg(result, "endRead,success,"+ip);
        }
    }




    /**
     * The listener is added before anything is started, so no tags are missed. A work status of -1
     * only switches tag sending on; any other status first starts inventory with Inventry(0).
     */
    private Runnable startReadThread = new Runnable() {

        @Override
        public void run() {

            try {
                Log.i("readerdbg", "android startReadThread");
                reader.addReadListener(listener);
                int status=reader.getReaderWorkStatus();
                System.out.println("readerdbg status:"+status);
                if(status==-1){
                    reader.setReaderStartSendTag();
                }else{
                    reader.Inventry(0);
                    reader.setReaderStartSendTag();
                }
            } catch (Exception e) {
                Log.i("readerdbg", "android Exception3333" + e.getMessage());
                isRead = false;
            }
        }
    };



    /**
     * Maps a reader type to its antenna count: 1 gives 4, 2 gives 8, 3 gives 16, and any other
     * value gives 8.
     */
    int getAntNum(int type){
        int antNum = 8;
        switch (type) {

            case 3:
                antNum = 16;
                break;
            case 2:
                antNum = 8;
                break;
            case 1:
                antNum = 4;
                break;
            default:
                antNum = 8;
        }
        return antNum;
    }

    public void connect(String ip) throws Exception {
        System.out.println("initUHF");

        if (reader != null) {
            System.out.println("reader != null");
            reader.ShutDown();
            reader = null;
        }
        String addr = "tcp://" + ip;
        System.out.println("addr:"+addr);

        reader = SReader.create(addr);
        System.out.println("readerdbg reader != null1111111111111111");
        if (reader == null) {
            System.out.println("#############################:");

        }
        reader.Connect();
        System.out.println("readerdbg connect222222222");
    }

    public void shutdown() {
        if (reader != null) {
            // isRead is cleared first, so a later startRead starts a new read thread.
            isRead = false;
            try {
                reader.setReaderStopSendTag();
                reader.Inventry_stop();
            } catch (ReaderException e) {
                e.printStackTrace();
            }
            // The reader is shut down and dropped even when stopping throws. isConnect is left as
            // is, so callers clear it themselves.
            reader.ShutDown();
            reader = null;
        }

    }

    /**
     * Applies antennas, reader time and Gen2 parameters (4, 0) before power. A power of "-1" sends
     * powerList as given. Any other value is repeated once per antenna: "30" with type 1 gives
     * {30,30,30,30}. Power is set only when powerList is non-empty, and only then is info read,
     * which needs getSetting to have run. A parse or reader error replies failed, but earlier
     * steps stay applied.
     */
    public void setting(String ip,String power,int scanTime,int[] antList,int[] powerList, Result result){
        new Thread() {
            public void run() {
                try {
                    reader.setAntenna(antList);
                    reader.setReaderTime();
                    reader.setGen2Param(4, 0);
                    System.out.println("readerdbg android power:"+power);
                if(power.equals("-1")){
                    if(powerList!=null&&powerList.length>0){
                        reader.setReaderPower(info.getType(), powerList);
                    }
                }else{
                    if(powerList!=null&&powerList.length>0){
                        int antnum=getAntNum(info.getType());
                        int [] pw=new int[antnum];
                        for (int i=0;i<antnum;i++){
                            pw[i]=Integer.parseInt(power);
                        }
                        reader.setReaderPower(info.getType(),pw);
                    }

                }
                    sengMsg(result, "setting,success,"+ip);
                } catch (Exception e) {
                    e.printStackTrace();
                    sengMsg(result, "setting,failed,"+ip);
                }
            }
        }.start();
    }

    /**
     * isConnect is cleared only when shutdown returns. shutdown itself catches only
     * ReaderException from stopping, so other errors reply failed and leave isConnect as it was.
     */
    public void disConnect(String ip, Result result){

        new Thread() {
            public void run() {
                try {
                    shutdown();
                    isConnect = false;
                    sengMsg(result, "disConnect,success,"+ip);
                } catch (Exception e) {
                    e.printStackTrace();
                    sengMsg(result, "disConnect,failed,"+ip);
                }
            }
        }.start();
    }

     //重复连接
    void reConnect() {
        // Trace from 0: if already connected, the value is set to 1; otherwise it goes to 1 and
        // one connect thread starts. In both cases the loop ends after one pass. A starting value
        // of 1 or more skips the loop entirely.
        new Thread() {
            public void run() {
                super.run();

                System.out.println("readerdbg 重连:"+reConnectTime);

                while (reConnectTime < 1) {
                    try {
                        if (isConnect) {
                            System.out.println("readerdbg 重连成功");

                            reConnectTime = 1;
                        } else {
                            System.out.println("readerdbg 重连:"+reConnectTime);
                            reConnectTime++;
                            new Thread(Reader_connect_thread).start();
                        }
                    } catch (Exception e) {
                        System.out.println("readerdbg ee ReaderException222222: " + e.getMessage());
                        e.printStackTrace();
                        reConnectTime++;
                        System.out.println("readerdbg 重连:"+reConnectTime);

                        try {
                            // The five-second pause happens only after an exception in the loop
                            // body.
                            Thread.sleep(5000);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    class PrintListener implements ReaderListener {


        @Override
        public void ReaderGPIO(Gpio_Info gpio_info) {
            System.out.println("Id:"+gpio_info.getID()+"  High:"+gpio_info.getHigh());

        }

        @Override
        public void TagReadData(TagData tdata) {
            // Runs on the reader's callback thread, so each tag is copied into a new EPC with
            // count 1 and posted to the handler rather than handled here.
            int tagCount = tdata.getTagList().size();
            for (int x = 0; x < tagCount; x++) {
                String dd = tdata.getTagList().get(x) + "";
                System.out.println("readerdbg" + dd + "   epc:" + tdata.getTagList().get(x).getEpc() + "   ant:" + tdata.getTagList().get(x).getAnt() + "readTime" + tdata.getTagList().get(x).getReadTime());
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                EPC epc = new EPC();
                epc.ant = tdata.getTagList().get(x).getAnt();
                epc.epc = tdata.getTagList().get(x).getEpc();
                epc.count = 1;
                bundle.putSerializable("epc", epc);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }

        @Override
        public void ReaderException(Exception exception) {


            System.out.println("readerdbg ee ReaderException1111111: " + exception.getMessage());
            shutdown();
            reConnectTime=0;
            isRead=false;
            isConnect=false;
            connectAndReader=true;
            handler.sendEmptyMessage(7);
            handler.sendEmptyMessageDelayed(5, 10000);
        }
    }

//==================================Log==================================================================

    private void toastShow(String msg){
        // Looper.prepare and loop let a worker thread show a toast; loop then blocks this thread,
        // and prepare throws on a thread that already has a Looper.
        Looper.prepare();
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
        Looper.loop();
    }

    /**
     * 将字符串追加保存到文件中
     */
    public static void toWrite(String data) {
        // Appends one line to sreader.txt in the sreader folder of external storage.
        writeTxtToFile(data,Environment.getExternalStorageDirectory().getAbsolutePath() + "/sreader/", "sreader.txt");

    }

    private static void writeTxtToFile(String strcontent, String filePath, String fileName) {
        //生成文件夹之后，再生成文件，不然会出错
        makeFilePath(filePath, fileName);

        String strFilePath = filePath + fileName;
        // 每次写入时，都换行写
        String strContent = strcontent + "\r\n";
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                Log.d("TestFile", "Create the file:" + strFilePath);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // Seeking to the current length makes every write an append; "rwd" mode writes the
            // content through to storage on each write.
            try (RandomAccessFile raf = new RandomAccessFile(file, "rwd")) {
                raf.seek(file.length());
                raf.write(strContent.getBytes());
            }
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    /**
     * 生成文件
     */
    private static File makeFilePath(String filePath, String fileName) {
        // Returns the File even when createNewFile fails, because the object is created before
        // that call.
        File file = null;
        makeRootDirectory(filePath);
        try {
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 生成文件夹
     */
    private static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                // mkdir creates only the last folder level; writeTxtToFile falls back to mkdirs on
                // the parent when the file is still missing.
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }
}
