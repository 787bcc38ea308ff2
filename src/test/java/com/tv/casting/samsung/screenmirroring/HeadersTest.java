/*
 * Checks the http.headers classes and FileTypeChecker as plain JUnit tests, with header lookups by
 * name in any case and file kinds judged from the path's extension.
 */
package com.tv.casting.samsung.screenmirroring;

import com.tv.casting.samsung.screenmirroring.utils.FileTypeChecker;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import http.headers.AcceptHeader;
import http.headers.ResponseHeaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

/** http.headers and FileTypeChecker need no Android: plain JUnit. */
public class HeadersTest {

    @Test
    public void headersIgnoreCaseAndResourceDescriptorNeverNull() {
        AcceptHeader request = new AcceptHeader();
        request.putHeader("Content-Type", "text/plain");
        // The second put with different case replaces the value but keeps the name as first
        // written, so only "Content-Type" is listed.
        request.putHeader("content-type", "application/json");
        List<String> names = new ArrayList<>();
        request.headerNames().forEachRemaining(names::add);
        // A missing header reads back as an empty string, not null, as the quotes in the expected
        // text show.
        assertEquals("[Content-Type] application/json true false ''", names + " " + request.getHeader("CONTENT-TYPE")
                + " " + request.hasHeader("content-TYPE") + " " + request.hasHeader("Host") + " '" + request.getHeader("Host") + "'");
        assertEquals("*", request.getResourceDescriptor());
        request.setResourceDescriptor("/index.html");
        // A null descriptor is refused with IllegalArgumentException, and the value set before it
        // is kept.
        assertThrows(IllegalArgumentException.class, () -> request.setResourceDescriptor(null));
        assertEquals("/index.html", request.getResourceDescriptor());
        ResponseHeaders response = new ResponseHeaders();
        // A new ResponseHeaders has no reason until one is set.
        assertNull(response.getReason());
        response.setReason("Switching Protocols");
        assertEquals("Switching Protocols", response.getReason());
    }

    @Test
    public void fileTypesByExtension() {
        StringBuilder kinds = new StringBuilder();
        for (String path : new String[] {"/DCIM/IMG.JPG", "b.png", "/Movies/clip.mp4", "film.MKV", "voice.3gp", "/Music/song.mp3",
                "tone.wav", "doc.pdf", "notes.TXT", "archive.zip", "photo.png.apk", null}) {
            kinds.append(FileTypeChecker.isImage(path) ? "i" : "").append(FileTypeChecker.isVideo(path) ? "v" : "")
                    .append(FileTypeChecker.isAudio(path) ? "a" : "").append(FileTypeChecker.isPdf(path) ? "p" : "")
                    .append(FileTypeChecker.isText(path) ? "t" : "").append(FileTypeChecker.isSupportedFile(path) ? "+ " : "- ");
        }
        // Extensions match in any case; .3gp counts as both video and audio; photo.png.apk is an
        // image but not supported; .zip and null match nothing.
        assertEquals("i+ i+ v+ v+ va+ a+ a+ p+ t+ - i- - ", kinds.toString());
    }
}
