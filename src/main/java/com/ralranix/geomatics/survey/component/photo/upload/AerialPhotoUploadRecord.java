/*
 * Keeps, for one land, a list of photo file paths with an upload state, saved as a Gson JSON array
 * in the RECORDER_FILE inside the photo directory. prepare() must run first. It loads that file,
 * or, when the file is missing or parses to null, scans the directory and saves a fresh list in
 * which every state is 0. Both checkComplete and getUncompletedPhotos treat state 0 as not yet
 * done. Callers change states through setState and call saveRecord to write the whole list back;
 * deleteRecord removes the file, so the next prepare rescans the directory.
 */
package com.ralranix.geomatics.survey.component.photo.upload;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class AerialPhotoUploadRecord {

    /**
     * Skipped by the directory scan, so the record never lists itself as a photo.
     */
    private static final String RECORDER_FILE = "recorder";

    private List<AerialPhoto> mAerialPhotos;

    /**
     * Set only by prepare; it stays 0 when the path is null.
     */
    private int mFileSize;

    private String mLandUid;

    private String mPath;

    public AerialPhotoUploadRecord(String landUid,String path) {
        mLandUid = landUid;
        mPath = path;
        Timber.d("AerialPhotoUploadRecord: path:"+path);
    }

    public void prepare() throws Exception {
        Timber.d("prepare: ");
        // With a null path prepare does nothing, the list stays null, and checkComplete returns
        // false.
        if (mPath!=null){
            File recorderFile = new File(mPath, RECORDER_FILE);
            if(recorderFile.exists()){
                String data = readRecord(recorderFile);
                Gson gson = new Gson();
                // The TypeToken carries the generic List<AerialPhoto> type that a plain class
                // literal cannot express.
                List<AerialPhoto> ls = gson.fromJson(data, new TypeToken<List<AerialPhoto>>(){}.getType());
                mAerialPhotos = ls;
                if (mAerialPhotos == null) {
                    getData();
                    saveRecord();
                }
            } else {
                recorderFile.createNewFile();
                getData();
                saveRecord();
            }
            // An empty recorder file makes Gson return null, so the record is rebuilt above.
            mFileSize = mAerialPhotos.size();
            Timber.d("prepare: size "+mFileSize);
        }
    }

    /**
     * Returns true only when the list is loaded and no entry has state 0, so an empty list counts
     * as complete.
     */
    public boolean checkComplete(){
        if(mAerialPhotos!=null){
            for (AerialPhoto aerialPhoto : mAerialPhotos) {
                if(aerialPhoto.getState()==0){
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Scans one level deep. For a directory holding a.jpg, sub/b.jpg and sub/deep/c.jpg, a.jpg and
     * sub/b.jpg are listed; c.jpg is not, because only plain files are taken from subdirectories.
     */
    private void getData(){
        Timber.d("getData: ");
        mAerialPhotos = new ArrayList<>();
        File parent = new File(mPath);
        if(parent.isDirectory()){
            for (File ln : parent.listFiles()) {
                if(ln.isDirectory()){
                    for (File cln : ln.listFiles()) {
                        if(cln.isFile() && !cln.getName().equals(RECORDER_FILE)){
                            mAerialPhotos.add(new AerialPhoto(cln.getPath(),0));
                        }
                    }
                } else {
                    if(!ln.getName().equals(RECORDER_FILE)){
                        mAerialPhotos.add(new AerialPhoto(ln.getPath(),0));
                    }
                }
            }
        }
    }

    public void deleteRecord(){
        File recorderFile = new File(mPath, RECORDER_FILE);
        if(recorderFile.exists()){
            recorderFile.delete();
        }
    }

    /**
     * Overwrites the file with the whole list (append is false). A null list writes nothing, and
     * I/O errors are only printed.
     */
    public void saveRecord(){
        Timber.d("saveRecord: ");
        if(mAerialPhotos==null){
            return;
        }
        Gson gson = new Gson();
        String string = gson.toJson(mAerialPhotos);
        Timber.d("saveRecord: "+string);
        File file = new File(mPath, RECORDER_FILE);
        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            FileWriter fileWriter = new FileWriter(file,false);
            fileWriter.write(string);
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the lines with no separator, which still gives parseable JSON. On an I/O error it
     * returns whatever was read so far, possibly an empty string.
     */
    public String readRecord(File file) {
        Timber.d("readRecord: ");
        StringBuilder stringBuilder = new StringBuilder();
        try {
            FileReader fileReader = new FileReader(file);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String line;
            while ((line = bufferedReader.readLine()) != null){
                stringBuilder.append(line);
            }
            bufferedReader.close();
            fileReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Timber.d("readRecord: "+stringBuilder.toString());
        return stringBuilder.toString();
    }

    public int getFileSize() {
        return mFileSize;
    }

    public List<AerialPhoto> getAerialPhotos(){
        return mAerialPhotos;
    }

    /**
     * Builds a new list of the same AerialPhoto objects, so setState on an entry changes this
     * record, and saveRecord writes that change to disk.
     */
    public List<AerialPhoto> getUncompletedPhotos(){
        List<AerialPhoto> aerialPhotos = new ArrayList<>();
        if(mAerialPhotos!=null && mAerialPhotos.size()>0){
            for (AerialPhoto aerialPhoto : mAerialPhotos) {
               if(aerialPhoto.getState()==0){
                   aerialPhotos.add(aerialPhoto);
               }
            }
        }
        return aerialPhotos;
    }

    /**
     * Gson serializes and restores these two fields under their field names.
     */
    public static class AerialPhoto {
        private String mPath;

        private int mState;

        public AerialPhoto(String path,int state) {
            mPath = path;
            mState = state;
        }

        public String getPath() {
            return mPath;
        }

        public int getState() {
            return mState;
        }

        public void setState(int state){
            mState = state;
        }
    }
}
