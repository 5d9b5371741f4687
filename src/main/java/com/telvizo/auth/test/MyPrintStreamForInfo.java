package com.telvizo.auth.test;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/*
 * @(#) MyPrintStreamForInfo.java
 * Class used for writing info to op-file
 * Writer: PrintWriter, this object is used for writing to file.
 */
class MyPrintStreamForInfo extends PrintStream {
    private PrintWriter writer;

    /**
     * auth_install_test.txt is created in the working directory and emptied at each start, as in
     * MyPrintStream.
     */
    public MyPrintStreamForInfo(OutputStream outs) {

        super(outs);
        try {    	
        	File file = new File("auth_install_test.txt");
        	if(file.exists())
            {
            	if(!file.delete()){
            		print("\nCould not delete file.");
            	}
            	if(!file.createNewFile()){
            		print("\nCould not create file.");
            	}
            }
        	
        	// FileOutputStream(file, append) -> append is true
            writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, true),StandardCharsets.UTF_8));
           
        } catch(FileNotFoundException e) {
            print("\nFile not found error.");
        } catch(IOException e){
        	print("\nIO error.");
        }
    }

    /** print method overriden so that output only goes to the file */
    public void print(String str) {
        // Unlike MyPrintStream, print(String) sends nothing to the wrapped stream, unless there is
        // no file (it could not be opened): then the text, and why, goes there instead. The file is
        // flushed on each call since the process may exit through System.exit.
        if (writer == null) {
            super.print(str);
            return;
        }
        writer.print(str);
        writer.flush();
    }

    /** close method closes the wrapped stream and the file */
    public void close() {
        super.close();
        if (writer != null)
            writer.close();
    }
   
    /** finalize method closes the file */
    protected void finalize() {
        writer.close();
    }
}
