/*
 * Plays a memory-clean animation in a 400 dp square centred in an otherwise empty layout; the
 * fragment has no presenter or data. When started, CleanProgressView reads total memory from
 * /proc/meminfo, available memory from ActivityManager and the private dirty memory of background
 * processes, then kills background processes on another thread. The animation then runs in phases
 * on the view's own message queue. First progressRunnable sweeps the ring down to zero every 40
 * ms. Then flipRunnable grows it again every 25 ms and flips the inner disc around the Y axis.
 * onDraw reads the shared counters and flags to draw the ring, the percentage and the
 * cleaned-memory label.
 */
package com.dratatix.ztv.modules.others.views;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dratatix.ztv.BaseFragment;
import com.dratatix.ztv.R;
import com.dratatix.ztv.common.presenter2.BasePresenter;
import com.dratatix.ztv.utils.ResourceUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class ClearFragment extends BaseFragment<BasePresenter> {
    private CleanProgressView progressView;


    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.empty_relative_layout, container, false);

        ((RelativeLayout) rootView).setGravity(Gravity.CENTER);
        progressView = new CleanProgressView(getActivity());

        // Matches the width and height fields, which size both offscreen bitmaps.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ResourceUtils.dpToPx(400), ResourceUtils.dpToPx(400));
        ((ViewGroup) rootView).addView(progressView, params);
        progressView.start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    protected void initPresenter() {

    }

    @Override
    public void loadData() {

    }

    @Override
    protected void initViews() {

    }

    class CleanProgressView extends View {
        private Paint bgPaint;
        private Paint textPaint;
        private Paint arcPaint;
        private Paint innerPaint;
        /**
         * Used as 20 px for the white inner disc on the front bitmap and converted as 20 dp for
         * the inner disc on the back bitmap.
         */
        private int ringWidth = 20;
        /**
         * Once start runs, both values are in MB; the arc covers currentProgress / maxProgress of
         * a full circle.
         */
        private int currentProgress = 0;
        private int maxProgress = 100;
        private Bitmap frontBitmap;
        private Canvas frontCanvas;
        private Bitmap backBitmap;
        private Canvas backCanvas;
        /**
         * Degrees of Y rotation applied to the back bitmap while isFlipping is set.
         */
        private int flipAngle = 0;
        private boolean isFlipping;
        private boolean isReversing;
        private boolean isProgressing;
        /**
         * isRunning blocks repeated start calls and hides the cleaned label; isProgressing selects
         * the growing phase in flipRunnable; isFlipping turns on the camera transform in onDraw.
         */
        private boolean isRunning;
        private boolean isDone = false;
        private int width = ResourceUtils.dpToPx(400);
        private int height = ResourceUtils.dpToPx(400);
        private Matrix matrix;
        private Camera camera;
        /**
         * Memory figures in MB, filled by refreshMemory; cleanedMb is the summed private dirty
         * memory of background processes.
         */
        private long totalMemMb;
        private int progressAngle;
        private int progressPercent;
        private long availMemMb;
        private long cleanedMb;

        public CleanProgressView(Context context) {
            super(context);
            init();
        }

        public void init() {
            bgPaint = new Paint();
            bgPaint.setAntiAlias(true);
            bgPaint.setColor(0xFF4783AC);

            innerPaint = new Paint();
            innerPaint.setAntiAlias(true);
            innerPaint.setColor(0xFF21AABA);

            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(ResourceUtils.dpToPx(80));
            textPaint.setColor(Color.WHITE);


            arcPaint = new Paint();
            arcPaint.setAntiAlias(true);
            arcPaint.setColor(0xFF084085);
            arcPaint.setStrokeWidth(ResourceUtils.dpToPx(20));
            arcPaint.setStyle(Paint.Style.STROKE);

            frontBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            frontCanvas = new Canvas(frontBitmap);
            backBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            backCanvas = new Canvas(backBitmap);
            matrix = new Matrix();
            camera = new Camera();
        }

        /**
         * While isProgressing is set, each 25 ms tick adds 1% of total memory until progress
         * reaches used minus cleaned. The check comes before the add, so it can overshoot by one
         * step. Example: total 2000, available 800 and cleaned 300 give a target of 900 in steps
         * of 20. After that, each tick turns the disc by 3 degrees.
         */
        Runnable flipRunnable = new Runnable() {
            @Override
            public void run() {
                if (isProgressing) {
                    if (currentProgress >= (totalMemMb - availMemMb - cleanedMb)) {
                        isProgressing = false;
                    }
                    currentProgress += totalMemMb / 100;
                } else {
                    // Between 90 and 180 the tick adds 183, and onDraw, after rotating by that
                    // value, takes 180 back off. The stored angle still climbs 3 per tick while
                    // the drawn angle is 180 past it: 93 becomes 276, is drawn at 276 and stored
                    // as 96. This depends on a draw happening between ticks.
                    if (flipAngle > 90 && flipAngle < 180) {
                        flipAngle += 3;
                        flipAngle += 180;
                    } else {
                        // The last climb takes 177 to 360, which is drawn and stored as 180. The
                        // next tick sets isDone and returns without reposting, which ends the
                        // animation.
                        if (flipAngle >= 180) {
                            isFlipping = false;
                            isDone = true;
                            flipAngle = 0;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(5000);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                            return;
                        } else {
                            flipAngle += 3;
                        }
                    }
                }
                invalidate();
                postDelayed(this, 25);
            }
        };

        public void start() {
            if (isRunning) {
                return;
            }
            // Runs synchronously on the caller's thread, including the /proc read and the
            // per-process memory queries.
            refreshMemory();
            isReversing = true;
            isRunning = true;
            // Example: total 2000 and available 800 start the ring at 1199 of 2000, shown as 59%.
            currentProgress = (int) (totalMemMb - availMemMb);
            maxProgress = (int) totalMemMb;
            currentProgress--;
            postDelayed(progressRunnable, 40);
        }

        /**
         * Each 40 ms tick subtracts 1% of total memory using integer division; with 2000 MB the
         * step is 20, so counting down from 1199 takes 60 ticks to reach -1. The phase then hands
         * over to flipRunnable instead of reposting itself.
         */
        Runnable progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (isReversing) {
                    currentProgress -= totalMemMb / 100;
                    if (currentProgress <= 0) {
                        // Clearing isRunning makes onDraw show the cleaned label and lets start
                        // run again.
                        isRunning = false;
                        isProgressing = true;
                        isFlipping = true;
                        postDelayed(flipRunnable, 10);
                        return;
                    }
                } else {
                    currentProgress += totalMemMb / 100;
                }
                invalidate();
                postDelayed(this, 40);
            }
        };

        @Override
        protected void onDraw(Canvas canvas) {
            // The bitmaps are never cleared; each frame paints the discs over the previous frame's
            // content. textPaint doubles as the white fill here.
            frontCanvas.drawCircle(width / 2, height / 2, width / 2, bgPaint);
            frontCanvas.drawCircle(width / 2, height / 2, width / 2 - ringWidth, textPaint);
            frontCanvas.save();
            RectF arcRectf = new RectF(ResourceUtils.dpToPx(10),
                    ResourceUtils.dpToPx(10), width - ResourceUtils.dpToPx(10),
                    height - ResourceUtils.dpToPx(10));
            // The -90 rotation makes the arc start at twelve o'clock and run clockwise.
            frontCanvas.rotate(-90, width / 2, height / 2);
            frontCanvas.drawArc(arcRectf, 0,
                    ((float) currentProgress / maxProgress) * 360, false, arcPaint);
            frontCanvas.restore();
            // The front bitmap is drawn untransformed; only the back bitmap below gets the flip
            // matrix.
            canvas.drawBitmap(frontBitmap, 0, 0, null);
            backCanvas.drawCircle(width / 2, height / 2, width / 2 - (ResourceUtils.dpToPx(ringWidth)), innerPaint);
            // Example: 900 of 2000 gives (int) 45.0, shown as "45%".
            String progressStr = (int) (((float) currentProgress / maxProgress) * 100) + "%";
            // Restores 80 dp on the shared paint before measuring, because the label below sets it
            // to 50 dp.
            textPaint.setTextSize(ResourceUtils.dpToPx(80));
            int textWidth = (int) textPaint.measureText(progressStr);
            // Measured at 80 dp, so the cleaned label sits one percentage-line height below the
            // percentage baseline.
            int textHeight = (int) (Math.abs(textPaint.ascent()) + Math.abs(textPaint.descent()));
            textPaint.getFontMetrics();
            int textY = height / 2;
            backCanvas.drawText(progressStr, width / 2 - textWidth / 2, textY, textPaint);
            if (!isRunning) {
                textPaint.setTextSize(ResourceUtils.dpToPx(50));
                String memoryStr = "已清理" + cleanedMb + "M";
                int memoryTextWidth = (int) textPaint.measureText(memoryStr);
                backCanvas.drawText(memoryStr, width / 2 - memoryTextWidth / 2, textY + textHeight, textPaint);
            }
            // The matrix changes only while flipping; otherwise the last computed matrix, identity
            // at first, is reused. The two translations make the rotation turn around the view's
            // centre.
            if (isFlipping) {
                camera.save();
                camera.rotateY(flipAngle);
                // Paired with the +183 step in flipRunnable.
                if (flipAngle >= 180) {
                    flipAngle -= 180;
                }
                camera.getMatrix(matrix);
                camera.restore();
                matrix.preTranslate(-width / 2, -height / 2);
                matrix.postTranslate(width / 2, height / 2);
            }
            canvas.drawBitmap(backBitmap, matrix, null);
        }

        public void refreshMemory() {
            try {
                // Total and available memory arrive in bytes and are divided twice to get MB;
                // background memory arrives in KB, so one division gives MB.
                totalMemMb = getTotalMemory() / 1024 / 1024;
                availMemMb = getAvailMemory() / 1024 / 1024;
                cleanedMb = getBackgroundMemory() / 1024;

                long usedMemMb = Math.max(cleanedMb, totalMemMb - availMemMb);
                progressAngle = (int) (360 * usedMemMb / totalMemMb);
                progressPercent = (int) (100 * usedMemMb / totalMemMb);
                // The estimate is taken before anything is killed, because the kill runs on its
                // own thread. An exception anywhere in this block is printed and leaves the
                // remaining fields unchanged, which means zero on the first call.
                killBackgroundApps();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 第一行为 MemTotal，单位 KB
        private long getTotalMemory() {
            long totalMemorySize = 0;
            String dir = "/proc/meminfo";
            try {
                FileReader fileReader = new FileReader(dir);
                BufferedReader br = new BufferedReader(fileReader, 8192);
                String memoryLine = br.readLine();
                // The value is the second whitespace-separated token; multiplying by 1024L gives
                // bytes as a long. An IOException makes the method return 0.
                totalMemorySize = Integer.valueOf(memoryLine.split("\\s+")[1]).intValue() * 1024L;
                br.close();
            } catch (IOException e) {

            }
            return totalMemorySize;
        }

        private long getAvailMemory() {
            ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // Bytes, as ActivityManager reports them.
            return memoryInfo.availMem;
        }

        private void killBackgroundApps() {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the UI thread so the process queries and kills do not block
                    // drawing.
                    ActivityManager mActivityManager = (ActivityManager) getContext().getSystemService(
                            Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager
                            .getRunningAppProcesses();
                    for (Iterator<ActivityManager.RunningAppProcessInfo> iterator = appProcesses.iterator(); iterator.hasNext(); ) {
                        ActivityManager.RunningAppProcessInfo appProcessInfo = iterator
                                .next();
                        // A larger importance value means less important than a service process,
                        // such as a cached or empty one. Every package of such a process is killed
                        // except those whose name contains a fixed substring.
                        if (appProcessInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                            String pkgList[] = appProcessInfo.pkgList;
                            for (int i = 0; i < pkgList.length; ++i) {
                                String pkgName = pkgList[i];
                                if (pkgName.indexOf("com.yunds.tp") >= 0) {
                                    continue;
                                }
                                mActivityManager.killBackgroundProcesses(pkgName);
                            }
                        }
                    }
                }
            }).start();
        }

        // 统计后台进程占用的私有内存（KB）
        private long getBackgroundMemory() {
            long releasedMemorySize = 0;
            ActivityManager mActivityManager = (ActivityManager) getContext().getSystemService(
                    Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager
                    .getRunningAppProcesses();
            for (int index = 0; index < appProcesses.size(); ++index) {
                ActivityManager.RunningAppProcessInfo appProcessInfo = appProcesses.get(index);
                // Uses the same importance filter as killBackgroundApps, but matches only each
                // process's first package against a different fixed substring.
                if (appProcessInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE &&
                        appProcessInfo.pkgList[0].indexOf("com.dangbei.tvlauncher") < 0) {
                    int pids[] = new int[1];
                    pids[0] = appProcessInfo.pid;
                    // Queries one pid per call and adds its total private dirty memory in KB.
                    android.os.Debug.MemoryInfo memoryInfo[] = mActivityManager.getProcessMemoryInfo(pids);
                    releasedMemorySize += memoryInfo[0].getTotalPrivateDirty();
                }
            }
            return releasedMemorySize;
        }


    }

}
