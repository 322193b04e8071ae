/*
 * Writes one Serializable object to a file with Java serialization and reads it back. Both methods
 * open a file stream wrapped in an object stream, print any exception's stack trace instead of
 * throwing it, and close the object stream before the file stream in their finally blocks. Callers
 * learn of a failed read only through a null result, and of a failed write not at all.
 */
package com.pelbeza.andlib.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AppStorage {

    /**
     * Replaces whatever the file held before, and an unwritable path or unserializable object
     * leaves no sign beyond the printed trace.
     */
    public static void save(File file, Serializable obj) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try{
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(obj);
        }catch(FileNotFoundException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }finally{
            try {
                // The object stream is closed first so its buffered bytes reach the file; it stays
                // null if its constructor failed, so the file stream is closed on its own as well.
                if (oos != null) {
                    oos.close();
                }
            }catch(IOException e){
                e.printStackTrace();
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            }catch(IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for a missing file, for any read or class-resolution failure, and for a stored
     * null, so these cases look the same to the caller.
     */
    public static Serializable get(File file){
        Serializable ret = null;
        if(!file.exists()){
            return null;
        }

        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(file);
            // The constructor reads the stream header, so an empty or non-serialized file fails
            // here and ret stays null.
            ois = new ObjectInputStream(fis);
            ret = (Serializable) ois.readObject();
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }catch (ClassNotFoundException e) {
            e.printStackTrace();
        }finally{
            try{
                if (ois != null) {
                    ois.close();
                }
            }catch(IOException e) {
                e.printStackTrace();
            }
            try{
                if (fis != null) {
                    fis.close();
                }
            }catch(IOException e){
                e.printStackTrace();
            }
        }
        return ret;
    }
}
