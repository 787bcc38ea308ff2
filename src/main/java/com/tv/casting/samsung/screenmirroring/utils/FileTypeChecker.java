/*
 * Classifies a path by whether its lowercased text contains a known extension anywhere, not only
 * at the end; "clip.mp4.txt" counts as both video and text. A null path is false for every check.
 * isSupportedFile accepts any image, video, audio, PDF or text match unless the path also contains
 * ".apk".
 */
package com.tv.casting.samsung.screenmirroring.utils;

public class FileTypeChecker {
    public static boolean isImage(String path){
        if (path == null){
            return false;
        }
        return  path.toLowerCase().contains(".jpg") || path.toLowerCase().contains(".jpeg") || path.toLowerCase().contains(".png") || path.toLowerCase().contains(".gif");
    }
    public static boolean isVideo(String path){
        if (path == null){
            return false;
        }
        // ".3gp" and ".m4p" appear both here and in isAudio, so such paths count as both. ".mpeg"
        // also matches paths containing ".mpeg3".
        return  path.toLowerCase().contains(".mkv") || path.toLowerCase().contains(".ogg") || path.toLowerCase().contains(".avi") || path.toLowerCase().contains(".mpeg") || path.toLowerCase().contains(".mpg") || path.toLowerCase().contains(".mov") || path.toLowerCase().contains(".3gp")  || path.toLowerCase().contains(".wmv") || path.toLowerCase().contains(".mp4") || path.toLowerCase().contains(".m4p") || path.toLowerCase().contains(".m4v");
    }
    public static boolean isAudio(String path){
        if (path == null){
            return false;
        }
        return path.toLowerCase().contains(".mp3")  || path.toLowerCase().contains(".mpeg3")  || path.toLowerCase().contains(".aiff")  || path.toLowerCase().contains(".webm")  || path.toLowerCase().contains(".3gp")  || path.toLowerCase().contains(".m4a")  || path.toLowerCase().contains(".m4p")  || path.toLowerCase().contains(".wav")  || path.toLowerCase().contains(".wma")  || path.toLowerCase().contains(".aac");
    }
    public static boolean isPdf(String path){
        if (path == null){
            return false;
        }
        return path.toLowerCase().contains(".pdf");
    }
    public static boolean isText(String path){
        if (path == null){
            return false;
        }
        return path.toLowerCase().contains(".txt")  || path.toLowerCase().contains(".log");
    }
    public static boolean isSupportedFile(String path){
        if (path == null){
            return false;
        }
            // The APK test runs first, so "photo.jpg.apk" is rejected even though it contains
            // ".jpg".
            if (isApk(path)){
                return false;
            }
            return  isImage(path) || isVideo(path) || isAudio(path) || isPdf(path) || isText(path);

    }

    public static boolean isApk(String path){
        if (path == null){
            return false;
        }
        return  path.toLowerCase().contains(".apk");
    }
}
