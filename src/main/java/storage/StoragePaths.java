/*
 * Directory paths built under ESchoolApp.storagePath, plus lists of file extensions. Interface
 * fields are static and final, so each path is computed once when the interface is first
 * initialized, and a later change to storagePath does not change them. The two Sent paths sit
 * under imagesDir.
 */
package storage;

import com.zennolix.common.ESchoolApp;

import java.util.Arrays;
import java.util.List;

public interface StoragePaths {

    String pdfDir = ESchoolApp.storagePath + "/PDF";
    String imagesDir = ESchoolApp.storagePath + "/Images";
    String audiosDir = ESchoolApp.storagePath + "/Audios";
    String videosDir = ESchoolApp.storagePath + "/Videos";
    String sentDir = imagesDir + "/Sent";
    String sentTempDir = imagesDir + "/Sent/Temp";

    String captureImagesDir = ESchoolApp.storagePath + "/UDTCaptureImages";
    String udtFilesDir = ESchoolApp.storagePath + "/UDT_Files";
    String udtSentVideoDir = ESchoolApp.storagePath + "/UDT_Sent_Video";

    /* Allowed file extensions. */
    List<String> allowedExtensions = Arrays.asList(new String[]{"pdf", "doc", "rtf", "docx", "doc",
            "xls", "xlsx", "ppt", "pptx", "mp3",
            "mpa", "m4a", "mp4", "mov", "png", "jpg",
            "txt", "odp", "odt"});

    /**
     * Every entry here also appears in allowedExtensions; lists from Arrays.asList are fixed-size,
     * so add or remove throws UnsupportedOperationException.
     */
    List<String> documentExtensions = Arrays.asList(new String[]{"pdf", "doc", "docx", "png", "jpg"});
}
