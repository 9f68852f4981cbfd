/*
 * Shows a device information screen with a hardware score. The fragment's view holds a 400dp
 * custom view and a 1dp GL surface. That surface reads the GL renderer string on its own GL thread
 * and stores it in glRenderer, which the custom view draws in its GPU row. The custom view sets
 * model, Android version and storage in its constructor, and parses CPU and memory from /proc in
 * background jobs. The CPU, memory and storage steps each add to score and increment count, and
 * the score is drawn only once count reaches 3, whatever order they finish in.
 */
package com.dratatix.ztv.modules.others.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorrarix.sdk.utils.SystemTool;
import com.dorrarix.sdk.utils.TaskRunner;
import com.dratatix.ztv.BaseFragment;
import com.dratatix.ztv.R;
import com.dratatix.ztv.common.presenter2.BasePresenter;
import com.dratatix.ztv.utils.ResourceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DeviceInfoFragment extends BaseFragment<BasePresenter> {
    private DeviceInfoView deviceInfoView;
    /**
     * Written on the GL thread in onSurfaceCreated and read in onDraw; until the surface is
     * created it is null and the GPU row draws nothing.
     */
    private String glRenderer;

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is the BaseFragment field; GlRendererProbe later calls rootView.postInvalidate,
        // so the probe relies on this assignment.
        rootView=inflater.inflate(R.layout.empty_relative_layout,container,false);
        ((RelativeLayout)rootView).setGravity(Gravity.CENTER);
        rootView.setBackgroundColor(Color.BLACK);
        deviceInfoView=new DeviceInfoView(getActivity());
        GlRendererProbe glProbe=new GlRendererProbe(getActivity());
        RelativeLayout.LayoutParams infoParam=new RelativeLayout.LayoutParams(ResourceUtils.dpToPx(400),ResourceUtils.dpToPx(400));
        // A 1dp size keeps the GL surface almost invisible while still giving it a nonzero area
        // for a surface to be created.
        RelativeLayout.LayoutParams probeParam=new RelativeLayout.LayoutParams(ResourceUtils.dpToPx(1),ResourceUtils.dpToPx(1));
        ((ViewGroup)rootView).addView(deviceInfoView,infoParam);
        //内嵌一个GLSurfaceView与onSurfaceCreated事件，因为glGetString只能在OpenGL线程调用
        ((ViewGroup)rootView).addView(glProbe,probeParam);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void loadData() {

    }

    @Override
    protected void initViews() {

    }

    /**
     * Picks which line parser runs inside runCommand's job and which fields its onResult fills.
     */
    public enum InfoType{
        cpu,mem
    }
    public class DeviceInfoView extends View{

        protected PaintFlagsDrawFilter drawFilter=new PaintFlagsDrawFilter(0
                , Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
        private Paint paint=new Paint();
        private Rect barRect=new Rect();
        private Rect labelRect=new Rect();
        private String androidVersion,model,cpuInfo,memTotal,memFree,storageInfo;
        /**
         * score sums the CPU, memory and storage contributions; count records how many of those
         * three steps completed without throwing.
         */
        private long score;
        private int count;
        /**
         * Field initializers run after super(context) but before the constructor body, so
         * numCores, labels and lowerModel are all set before any method below uses them.
         */
        int numCores=getNumCores();
        private DisplayMetrics displayMetrics;
        public DeviceInfoView(Context context) {
            super(context);
            displayMetrics=context.getResources().getDisplayMetrics();
            // Model and version are filled synchronously, CPU and memory start background jobs,
            // and storage is computed synchronously, so the CPU and memory results can arrive
            // after the first draw.
            getDeviceName();
            getAndroidVersion();
            getCpuInfo();
            getMemInfo();
            getStorage();
        }
        public HashMap<String,String> infoMap=new HashMap<>();

        /**
         * Runs the shell command in a TaskRunner job, collects matching key/value lines into
         * result, then onResult turns them into display text and score; onResult ends with
         * postInvalidate, which may be called from any thread.
         */
        public void runCommand(final String command, final InfoType type){
            // The same map is filled inside run and returned from it, so onResult receives
            // whatever was gathered before any exception.
            final Map<String,String> result=new HashMap<>();
            TaskRunner.execute(new TaskRunner.Job<Map<String,String>>() {
                @Override
                public Map<String, String> run() {
                    Process proc=null;
                    BufferedReader reader=null;
                    try{
                        proc=Runtime.getRuntime().exec(command);
                        // Waiting first means the loop below reads output from an already finished
                        // process.
                        proc.waitFor();
                        reader=new BufferedReader(new InputStreamReader(proc.getInputStream(),"utf-8"));
                        String line=null;

                        while((line=reader.readLine())!=null){
                            if(type==InfoType.cpu){
                                // A line such as "Processor : XYZ" splits on ':' into key
                                // "Processor" and value " XYZ", left untrimmed until onResult.
                                // Lowercase "processor : 0" lines go under "processor", which
                                // onResult never reads, and repeated keys keep the last value. A
                                // matching line with no ':' throws and ends the loop.
                                if(line.contains("Processor")||line.contains("processor")){
                                    String[] arg=line.split(":");
                                    result.put(arg[0].trim(),arg[1]);
                                }
                            }else{
                                if(line.contains("MemTotal")||line.contains("MemFree")){
                                    String[] arguments=line.split(":");
                                    // valueMB keeps this literal when the parse below throws
                                    // NumberFormatException.
                                    String valueMB="\u03b4\u05aa";

                                    try{
                                        // Example: "MemTotal:    2048000 kB" lowercases to end in
                                        // "kb"; endIdx points at 'k', substring(0,endIdx-1) drops
                                        // the space, trim gives "2048000", and integer division by
                                        // 1024 yields "2000" MB. Without "kb", endIdx is -1 and
                                        // substring throws an exception that only the outer catch
                                        // handles, stopping the loop.
                                        int endIdx=arguments[1].toLowerCase(Locale.CHINA).lastIndexOf("kb");
                                        String strValue=arguments[1].toLowerCase(Locale.CHINA).substring(0,endIdx-1);
                                        valueMB=String.valueOf(Integer.parseInt(strValue.trim())/1024);
                                    }catch (NumberFormatException e){

                                    }
                                    arguments[1]=valueMB;
                                    result.put(arguments[0].trim(),arguments[1]);
                                }
                            }
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }finally {
                        if(reader!=null){
                            try {
                                reader.close();
                            }catch (IOException e){
                                e.printStackTrace();
                            }
                        }
                        if(proc!=null){
                            try {
                                proc.exitValue();
                            }
                            catch (IllegalThreadStateException e){
                                proc.destroy();
                            }
                        }
                    }
                    return result;
                }

                @Override
                public void onResult(Map<String, String> result) {
                    // The CPU text becomes processor name, optional hardware name in parentheses,
                    // core label, then frequency, for example "XYZ (abc)四核1.5 GHz".
                    if(type==InfoType.cpu){
                        if(result!=null){
                            try {
                                cpuInfo=result.get("Processor");
                                if(cpuInfo==null)
                                    cpuInfo="未知";
                                else{
                                    // Cut to 16 characters before trimming, so leading spaces from
                                    // the split count toward the limit.
                                    if(cpuInfo.length()>16)cpuInfo=cpuInfo.substring(0,16);
                                    cpuInfo=cpuInfo.trim();
                                }
                                int cores=getNumCores();
                                String coreInfo=coreLabel(cores);
                                String namesInfo=("".equals(getHardwareName()))?"":" ("+getHardwareName()+")";
                                cpuInfo+=namesInfo+coreInfo;
                                String freqStr="";
                                // For this one model string a fixed frequency replaces the sysfs
                                // read.
                                if (lowerModel.equals("mitv2")) {
                                    freqStr=String.valueOf(1520435);
                                }else{
                                    freqStr=getMaxCpuFreq();
                                }
                                if(freqStr.equals("N/A")){
                                    // Example: 4 cores gives 4*1024/1.5 = 2730.67; the compound
                                    // assignment into the long score truncates the sum.
                                    score+=cores*1024/1.5;
                                }else {
                                    // cpuinfo_max_freq is in kHz. Dividing twice by 1000 turns
                                    // 1512000 into 1.512, shown as "1.5 GHz". %.1f uses the default
                                    // locale, so the decimal separator may be a comma.
                                    float freqf=Long.parseLong(freqStr)/1000f/1000f;
                                    cpuInfo+=String.format("%.1f",freqf);
                                    cpuInfo+=" GHz";
                                    // Example: 1512000 kHz and 4 cores gives 1512000/1024 =
                                    // 1476.5625, times 4 = 5906.25, divided by 1.5 = 3937.5 added
                                    // to score.
                                    score+=(Long.parseLong(freqStr)/1024f)*cores/1.5;
                                }
                                // Reached only if nothing above threw; otherwise count stays below
                                // 3 and onDraw never shows the score.
                                count++;
                                postInvalidate();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }else{
                        if(result!=null){
                            try {
                                // For the same model string total memory is fixed at 2048 MB
                                // instead of the parsed value.
                                if (lowerModel.equals("mitv2")) {
                                    memTotal=String.valueOf(2048);
                                }else{
                                    memTotal=result.get("MemTotal");
                                }
                                memFree=result.get("MemFree");
                                // memTotal is already in MB, for example 2000, and is added to
                                // score unscaled; a null or non-numeric value throws here, so
                                // count is not incremented.
                                score+=Integer.parseInt(memTotal);
                                count++;
                                postInvalidate();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                    }


                }
            });

        }
        /**
         * Sums the getDiskInfo values whose lowercased key contains "sdcard" or "data", counting
         * each key once. A null map returns early, leaving storageInfo null and count short of 3.
         */
        private void  getStorage(){
            HashMap<String,String> diskInfo= SystemTool.getDiskInfo(getContext());
            if(diskInfo==null)return;
            Iterator<Map.Entry<String,String>> iterator=diskInfo.entrySet().iterator();
            storageInfo="";
            float total=0f,canUse=0f;
            while (iterator.hasNext()){
                Map.Entry<String,String> entry=iterator.next();
                String key=entry.getKey().toLowerCase();
                String value=entry.getValue();
                if(key.contains("sdcard")){
                    total+=Float.parseFloat(value);
                    canUse+=Float.parseFloat(value);
                }else if(key.contains("data")){
                    total+=Float.parseFloat(value);
                    canUse+=Float.parseFloat(value);
                }
            }
            // Two decimals with a G suffix, for example values 8 and 24.5 give "32.50G".
            storageInfo+="%.2fG";
            storageInfo=String.format(storageInfo,total);

            // Example: total 32.5 adds 32.5*1024/10 = 3328. The first branch also adds 1024 when
            // the CPU frequency can't be read, and the second adds 2495 for one exact,
            // case-sensitive model string.
            if ("N/A".equals(getMaxCpuFreq())) {
                score+=total*1024/10f+1024f;
            } else if ("MiTV2".equals(getBuildModel())) {
                score+=total*1024/10f+2495;
            } else {
                score+=total*1024/10f;
            }

            count++;
            postInvalidate();
        }

        public String getBuildModel(){
            return Build.MODEL;
        }

        private void getAndroidVersion(){
            androidVersion=Build.VERSION.RELEASE;
            postInvalidate();
        }
        private void getDeviceName(){
            model= Build.MODEL;
            // Capped at 30 characters so the right-aligned value fits in its row.
            if(model.length()>30)model=model.substring(0,30);
            postInvalidate();
        }
        private void getMemInfo(){
            runCommand("cat /proc/meminfo",InfoType.mem);
        }
        private void getCpuInfo(){
            runCommand("cat /proc/cpuinfo",InfoType.cpu);
        }
        /**
         * Returns the first line of cpu0's cpuinfo_max_freq as a decimal string in kHz. Any
         * failure gives "N/A": a missing file, an empty file whose null line throws on trim, or
         * text outside int range.
         */
        public String getMaxCpuFreq(){
            FileReader freqFile=null;
            BufferedReader freqReader=null;
            String freqStr="N/A";
            try {
                freqFile=new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
                freqReader=new BufferedReader(freqFile);
                freqStr=String.valueOf(Integer.parseInt(freqReader.readLine().trim()));
            }catch (Exception e){
                e.printStackTrace();
            }
            finally {
                if(freqFile!=null){
                    try {
                        freqFile.close();
                    }catch (Exception e){
                    }
                }
                if(freqReader!=null){
                    try {
                        freqReader.close();
                    }catch (Exception e){

                    }
                }
            }
            return freqStr;
        }

        //获取CPU核心数的方法
        /**
         * Gets the number of cores available in this device, across all processors.
         * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
         * @return The number of cores, or 1 if failed to get result
         */
        private int getNumCores() {
            //Private Class to display only CPU devices in the directory listing
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    //Check if filename is "cpu", followed by a single digit number
                    if(Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }
            // If listFiles returns null because the directory can't be read, files.length throws
            // NullPointerException and the catch returns 1. The regex matches only one digit, so
            // at most cpu0 to cpu9 are counted.
            try {
                //Get directory containing CPU info
                File dir = new File("/sys/devices/system/cpu/");
                //Filter to only list the devices we care about
                File[] files = dir.listFiles(new CpuFilter());
                //Return the number of cores (virtual CPU devices)
                return files.length;
            } catch(Exception e) {
                  e.printStackTrace();
                //Default to return 1 core
                return 1;
            }

        }

        public String getHardwareName() {
            return Build.HARDWARE;
        }

        //绘制
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.setDrawFilter(drawFilter);
            paint.setColor(0xFFF1F1F1);
            paint.setTextSize(ResourceUtils.dpToPx(50));
            // Row 0 of labels is the only row read; index 3 is the score caption.
            String scoreLabel = labels[0][3];
            canvas.drawText(scoreLabel,ResourceUtils.dpToPx(210),ResourceUtils.dpToPx(100),paint);
            // The caption's measured width places the score just after it, 40dp further right than
            // the caption's own start.
            int pixSize = (int)paint.measureText(scoreLabel);
            // Only after all three of CPU, memory and storage have completed is the score drawn,
            // so a partial sum is never shown.
            if(count>=3){
                // Example: a raw score of 10000 is shown as 8800.
                int scoreValue = (int)(score*0.88f);
                String scoreStr = String.valueOf(scoreValue);
                paint.setTextSize(ResourceUtils.dpToPx(89));
                canvas.drawText(scoreStr,ResourceUtils.dpToPx(250) + pixSize,ResourceUtils.dpToPx(100),paint);
            }
            // Six rows start at y=200dp and step down 90dp each; titles start at 100dp, and values
            // are right-aligned to end 24px left of barRect.right, which is 20dp plus the view
            // width.
            int startX = ResourceUtils.dpToPx(20);
            int startY = ResourceUtils.dpToPx(200);
            int spaceY = ResourceUtils.dpToPx(25);
            int spaceX = ResourceUtils.dpToPx(80);
            barRect.left=startX;
            barRect.top=startY;
            barRect.right=barRect.left+getWidth();
            barRect.bottom=barRect.top+ResourceUtils.dpToPx(2);
            paint.setTextSize(ResourceUtils.dpToPx(35));
            paint.setFakeBoldText(true);
            canvas.drawText(labels[0][4]
                    ,startX+spaceX,startY-spaceY,paint);
            labelRect.left=ResourceUtils.dpToPx(15);
            labelRect.top=startY-ResourceUtils.dpToPx(70);
            labelRect.right=labelRect.left+ResourceUtils.dpToPx(79);
            labelRect.bottom=labelRect.top+ResourceUtils.dpToPx(72);
            //需要计算绘制文字宽度然后右对齐,padding=24
            if(model!=null){
                int width=(int)paint.measureText(model);
                canvas.drawText(model,barRect.right-width-24,startY-spaceY,paint);
            }
            startY+= ResourceUtils.dpToPx(90);
            barRect.top=startY;
            barRect.bottom=barRect.top+ResourceUtils.dpToPx(2);
            paint.setTextSize(ResourceUtils.dpToPx(35));
            paint.setFakeBoldText(true);
            canvas.drawText(labels[0][5],startX+spaceX,startY-spaceY,paint);
            labelRect.left=ResourceUtils.dpToPx(15);
            labelRect.top=startY-ResourceUtils.dpToPx(70);
            labelRect.right=labelRect.left+ResourceUtils.dpToPx(79);
            labelRect.bottom=labelRect.top+ResourceUtils.dpToPx(72);
            if(androidVersion!=null){
                int width=(int)paint.measureText(androidVersion);
                canvas.drawText(androidVersion,barRect.right-width-24,startY-spaceY,paint);
            }
            startY+=ResourceUtils.dpToPx(90);
            barRect.top=startY;
            barRect.bottom=barRect.top+ResourceUtils.dpToPx(2);
            paint.setTextSize(ResourceUtils.dpToPx(35));
            paint.setFakeBoldText(true);
            canvas.drawText("CPU",startX+spaceX,startY-spaceY,paint);
            labelRect.left=ResourceUtils.dpToPx(15);
            labelRect.top=startY-ResourceUtils.dpToPx(70);
            labelRect.right=labelRect.left+ResourceUtils.dpToPx(79);
            labelRect.bottom=labelRect.top+ResourceUtils.dpToPx(72);
            if(cpuInfo!=null){
                int width=(int)paint.measureText(cpuInfo);
                canvas.drawText(cpuInfo,barRect.right-width-24,startY-spaceY,paint);
            }
            startY+=ResourceUtils.dpToPx(90);
            barRect.top=startY;
            barRect.bottom=barRect.top+ResourceUtils.dpToPx(2);
            paint.setTextSize(ResourceUtils.dpToPx(35));
            paint.setFakeBoldText(true);
            canvas.drawText(labels[0][6],startX+spaceX,startY-spaceY,paint);
            labelRect.left=ResourceUtils.dpToPx(15);
            labelRect.top=startY-ResourceUtils.dpToPx(70);
            labelRect.right=labelRect.left+ResourceUtils.dpToPx(79);
            labelRect.bottom=labelRect.top+ResourceUtils.dpToPx(72);
            if(memTotal!=null){
                // memTotal is in MB; for example 2000/1024f formats as "1.95" and becomes "1.95G".
                String memStr = String.format("%.2f",Integer.parseInt(memTotal)/1024f);
                memStr += "G";
                int width=(int)paint.measureText(memStr);
                canvas.drawText(memStr,barRect.right-width-24,startY-spaceY,paint);
            }
            startY+=ResourceUtils.dpToPx(90);
            barRect.top=startY;
            barRect.bottom=barRect.top+ResourceUtils.dpToPx(2);
            paint.setTextSize(ResourceUtils.dpToPx(35));
            paint.setFakeBoldText(true);
            canvas.drawText(labels[0][7],startX+spaceX,startY-spaceY,paint);
            labelRect.left=ResourceUtils.dpToPx(15);
            labelRect.top=startY-ResourceUtils.dpToPx(70);
            labelRect.right=labelRect.left+ResourceUtils.dpToPx(79);
            labelRect.bottom=labelRect.top+ResourceUtils.dpToPx(72);
            if(storageInfo!=null){
                int width=(int)paint.measureText(storageInfo);
                canvas.drawText(storageInfo,barRect.right-width-24,startY-spaceY,paint);
            }

            startY+=ResourceUtils.dpToPx(90);
            barRect.top=startY;
            barRect.bottom=barRect.top+ResourceUtils.dpToPx(2);
            paint.setTextSize(ResourceUtils.dpToPx(35));
            paint.setFakeBoldText(true);
            canvas.drawText(labels[0][8],startX+spaceX,startY-spaceY,paint);
            labelRect.left=ResourceUtils.dpToPx(15);
            labelRect.top=startY-ResourceUtils.dpToPx(70);
            labelRect.right=labelRect.left+ResourceUtils.dpToPx(79);
            labelRect.bottom=labelRect.top+ResourceUtils.dpToPx(72);
            // Concatenating onto a null glRenderer yields text starting with "null", but the check
            // below skips drawing it in that case.
            String gpuStr = glRenderer;
            // In each condition the second half follows from the first, so a label for twice the
            // CPU core count is appended only when numCores is 1, 2, 4 or 8; for example 4 cores
            // appends coreLabel(8).
            if(numCores == 1&&numCores*2 == 2)
                gpuStr += coreLabel(numCores*2);
            if(numCores == 2&&numCores*2 == 4)
                gpuStr += coreLabel(numCores*2);
            if(numCores == 4&&numCores*2 == 8)
                gpuStr += coreLabel(numCores*2);
            if(numCores == 8&&numCores*2 == 16)
                gpuStr += coreLabel(numCores*2);
            if(glRenderer!=null){
                int width=(int)paint.measureText(gpuStr);
                canvas.drawText(gpuStr,barRect.right-width-24,startY-spaceY,paint);
            }
        }

        /**
         * Maps 1, 2, 4 and 8 to entries 9 to 12 of row 0; any other count, including 16, 3 or 0,
         * gets entry 13.
         */
        public String coreLabel(int cores){
            if(cores == 1)
                return labels[0][9];
            else if(cores == 2)
                return labels[0][10];
            else if (cores == 4)
                return labels[0][11];
            else if (cores == 8)
                return labels[0][12];
            else
                return labels[0][13];
        }

        /**
         * Row 1 holds the same entries as row 0 in traditional characters; indexes 3 to 8 are the
         * caption and row titles, and 9 to 13 are the core labels.
         */
        private String[][] labels = {{"系统 ","内置SD ","核  ","硬件得分: ","设备名称","系统版本","内存","存储空间","显卡","单核","双核","四核","八核","十六核"},
                {"系統 ","內置SD ","核  ","硬件得分: ","設備名稱","系統版本","內存","存儲空間","顯卡","單核","雙核","四核","八核","十六核"}};
        /**
         * Lowercased with the default locale and compared in both onResult branches; getStorage
         * compares the unlowered Build.MODEL instead.
         */
        private String lowerModel = Build.MODEL.toLowerCase();
    }

    public class GlRendererProbe extends GLSurfaceView implements GLSurfaceView.Renderer{
        public GlRendererProbe(Context context) {
            super(context);
            // RGBA at 8 bits each with no depth or stencil buffer; GLSurfaceView requires the
            // config chooser to be set before setRenderer, which may be called only once.
            setEGLConfigChooser(8,8,8,8,0,0);
            setRenderer(this);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Runs on the GL thread, where a GL context is current, as glGetString needs.
            // onDrawFrame is empty, so the surface only probes and never renders anything.
            glRenderer=gl.glGetString(GL10.GL_RENDERER);
            rootView.postInvalidate();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {

        }

        @Override
        public void onDrawFrame(GL10 gl) {

        }
    }
}
