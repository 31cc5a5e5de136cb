/*
 * Extracts a zip archive into a directory on a background thread, and exposes status and
 * percentage progress that other threads may poll. The public unZip resets the counters and starts
 * a worker only when no extraction is running. The worker sets status 2 on success or 3 on any
 * exception, then runs the callback set through setCallBack. The atomic counters are shared
 * between the worker and any pollers.
 */
package org.cocos2dx.javascript;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class zipDeal {

    private String srcFile;
    private String desDirectory;
    private String password;
    private AtomicInteger status = new AtomicInteger();
    private AtomicInteger length = new AtomicInteger();
    private AtomicInteger read = new AtomicInteger();
    private Runnable runnable;

    public zipDeal(){

    }
    private Boolean checkStatus()
    {
        // A new extraction is allowed in every state except 1 (running), so it may be restarted
        // after success or failure.
        return (status.get() !=1);
    }
    private void endUnZip(){
        if(this.runnable == null){
            return;
        }else {
            // The callback runs on the extraction thread, not on the thread that called unZip.
            this.runnable.run();
        }
    }

    private void initParameter(String srcFile,String password,String desDirectory)
    {
        this.srcFile = srcFile;
        this.password = password;
        this.desDirectory = desDirectory;
        this.status.set(0);
        this.read.set(0);
        this.length.set(0);
    }

    private void startUnZip(){

        // Status becomes 1 before the thread starts, so a call to unZip right after this one is
        // refused.
        status.set(1);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    unZip();
                    status.set(2);
                }
                catch (Exception e){
                    status.set(3);
                    e.printStackTrace();
                }
                finally {
                    // This sits in finally so the callback fires after both success and failure,
                    // when status is already 2 or 3.
                    endUnZip();
                }
            }
        });
        thread.start();
    }

    private void unZip()throws IOException{

        File fileDirectory = new File(this.desDirectory);
        if(fileDirectory.isDirectory() || !fileDirectory.exists()){
            fileDirectory.mkdirs();
        }
        ZipFile zipFile = new ZipFile(this.srcFile);
        try {
            // The denominator for getProcess is the entry count, directory entries included.
            length.set(zipFile.size());
            unZip(zipFile,fileDirectory);
        }
        finally {
            zipFile.close();
        }
    }

    private void unZip(ZipFile zipFile,File targetDirectory) throws IOException{

        Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
        while (enumeration.hasMoreElements()){

            ZipEntry zipEntry = enumeration.nextElement();
            String path = targetDirectory.getPath() +  File.separator + zipEntry.getName();
            File file = new File(path);
            if(zipEntry.isDirectory()){
                file.mkdirs();
            }
            else{
                // Missing parent directories are created for archives that list a file before its
                // directory, or that have no directory entries.
                if(!file.exists() && file.getParentFile()!=null && !file.getParentFile().exists()){
                    file.getParentFile().mkdirs();
                }
                // only extract entries that resolve inside the target directory
                if(file.getCanonicalPath().startsWith(targetDirectory.getCanonicalPath() + File.separator)){
                    unZipFile(zipFile,file,zipEntry);
                }
            }
            // Entries that are skipped still count, so progress can reach 100.
            read.incrementAndGet();
        }
    }

    private void unZipFile(ZipFile zipFile, File outFile, ZipEntry zipEntry) throws IOException{

        OutputStream out = null;
        InputStream in = null;
        try {

            in = zipFile.getInputStream(zipEntry);
            out = new FileOutputStream(outFile);
            // The buffer holds at least 1 byte, because read on a zero-length array returns 0
            // rather than -1 and the loop would never end.
            byte[] buffer = new byte[Math.max(in.available(), 1)];
            int count = 0;
            while ((count=in.read(buffer)) != -1){
                out.write(buffer,0,count);
            }
        }
        finally {
            // Both streams are closed even if the copy throws, the output stream first.
            if(out!=null){
                out.close();
            }
            if(in!=null){
                in.close();
            }
        }
    }
    public int getProcess() {
        if(length.get() == 0){
            return 0;
        }
        // Integer division truncates the percentage. For example, 3 of 8 entries gives 300 / 8 =
        // 37, and the result is clamped to 0..100.
        int percent = this.read.get() * 100 / this.length.get();
        return Math.max(0,Math.min(100,percent));
    }
    //0 ，1，2，3
    public int getStatus() {
        // The value is 0 before any run, 1 while running, 2 after success and 3 after an
        // exception.
        return this.status.get();
    }
    public void setCallBack(Runnable runnable){
        this.runnable = runnable;
    }
    public Boolean unZip(String srcFile,String password,String desDirectory){

        // false means an extraction is already running. true only means the worker started;
        // completion shows later through getStatus or the callback.
        if(!checkStatus()){
            return false;
        }
        else {
            initParameter(srcFile,password,desDirectory);
            startUnZip();
            return true;
        }
    }

}
