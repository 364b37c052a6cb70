/*
 * Loads extension lists and extension-to-MIME-type pairs from configuration properties into static
 * maps, then uses them to decide whether a file is a PDF. populateExension must run first: until
 * it does, the maps are empty, getExtForMimeType returns null and isPdfFile falls back to the file
 * names. The three extension lists become maps of each key to itself, while the image and file
 * content-type properties become extension-to-type maps. The maps are shared static state, and a
 * repeat load adds to them rather than clearing them.
 */
package com.cydara.mmi.docmanager.support;

import com.cydara.mmi.log.Logger;
import com.cydara.mmi.util.ArrayUtils;
import com.cydara.mmi.util.PropertyReader;
import com.cydara.mmi.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Helper class to read document extensions and MIME Types
 */
public class DocumentHelper {

    private static Logger mLogger_ = null;

    /**
     * Each extension maps to itself, so the map works as a set; keys keep the case and any dot
     * written in the property.
     */
    private static Map<String, String> mDocExtMap_ = new HashMap<String, String>();
    private static Map<String, String> mExcelExtMap_ = new HashMap<String, String>();
    private static Map<String, String> mPptExtMap_ = new HashMap<String, String>();

    private static Map<String, String> mImgExtMap_ = new HashMap<String, String>();

    /**
     * Keys are extensions and values MIME types, from "file.ext.content.type"; only
     * getExtForMimeType reads it.
     */
    private static Map<String, String> mFileMimeTypeMap_ = new HashMap<String, String>();

    /**
     * All five properties are read before any map is filled, so if a read throws, no map is loaded
     * by this call; failures inside loadMap or loadContentType are caught there and do not stop
     * the later loads.
     */
    public static void populateExension(Logger logger) {
        try {
            String docExts = PropertyReader.getProperty("doc.extensions");
            String excelExts = PropertyReader.getProperty("excel.extensions");
            String pptExts = PropertyReader.getProperty("ppt.extensions");

            String imgExtContent = PropertyReader.getProperty("image.ext.content.type");
            String fileExtContent = PropertyReader.getProperty("file.ext.content.type");

            loadMap(mDocExtMap_, docExts, logger);
            loadMap(mExcelExtMap_, excelExts, logger);
            loadMap(mPptExtMap_, pptExts, logger);
            loadContentType(mImgExtMap_, imgExtContent, logger);
            loadContentType(mFileMimeTypeMap_, fileExtContent, logger);
        }
        catch (Exception e) {
            logger.error("DocumentHelper : populateExension() :  Exception while reading extensions from configurations : %s", e);
            logger.error(e);
        }
    }

    /**
     * Matches values case-insensitively and returns the first matching key in HashMap iteration
     * order, which is unspecified, so when two extensions share a MIME type either may come back;
     * null when nothing matches or nothing is loaded.
     */
    public static String getExtForMimeType(String mimeType, Logger logger) {
        Set<Map.Entry<String, String>> set = mFileMimeTypeMap_.entrySet();
        for (Map.Entry<String, String> entry : set) {
            String value = entry.getValue();
            if (StringUtil.equalsIgnoreCase(mimeType, value)) {
                String key = entry.getKey();
                logger.debug("Matched extension=%s for mimeType=%s ", key, mimeType);
                return key;
            }
        }
        return null;
    }

    /**
     * E.g. "pdf:application/pdf, png : image/png" yields pdf -> application/pdf and png ->
     * image/png; a later pair for the same extension overwrites the earlier one.
     */
    private static void loadContentType(Map<String, String> map, String rawValues, Logger logger) {
        try {
            if (StringUtil.isNotBlank(rawValues)) {
                // extract the extensions...

                String[] exts = StringUtil.split(rawValues, ",");

                if (ArrayUtils.isNotEmpty(exts)) {
                    for (String key : exts) {
                        // have to remove space if any...
                        key = key.trim();

                        String[] cnts = StringUtil.split(key, ":");

                        // An entry without a second part is skipped; with extra colons only the
                        // first two parts are used.
                        if ((cnts == null) || (cnts.length < 2)) {
                            logger.debug("Invalid extension and content type ::%s", key);
                            continue;
                        }

                        map.put(cnts[0].trim(), cnts[1].trim());
                    }
                }
            }
        }
        catch (Exception e) {
            logger.error("Exception while reading extension and conentType : %s", e);
        }
    }

    private static void loadMap(Map<String, String> map, String rawValues, Logger logger) {
        try {
            if (StringUtil.isNotBlank(rawValues)) {
                // extract the extensions...

                String[] exts = StringUtil.split(rawValues, ",");

                if (ArrayUtils.isNotEmpty(exts)) {
                    for (String key : exts) {
                        // have to remove space if any...
                        key = key.trim();
                        map.put(key, key);
                    }
                }
            }
        }
        catch (Exception e) {
            logger.error("Exception while reading extensions:: %s", rawValues);
            logger.error(e);
        }
    }

    /**
     * A MIME type that maps to a known extension decides alone; otherwise the remote name is
     * tested if not blank, else the local name. E.g. "application/pdf" with fileName "a.doc" gives
     * true once loaded.
     */
    public static boolean isPdfFile(String mimeType, String fileName, String remoteFileName, Logger logger) {
        if (StringUtil.isNotBlank(mimeType)) {
            // locate the extension for mime type....
            String ext = getExtForMimeType(mimeType, logger);
            if (StringUtil.isNotBlank(ext)) {
                // The matched key is an extension, "pdf" or ".pdf", so it gets a dot before the
                // suffix test.
                return isPdfFile("." + ext, logger);
            }
        }

        if (StringUtil.isNotBlank(remoteFileName)) {
            return isPdfFile(remoteFileName, logger);
        }

        return isPdfFile(fileName, logger);
    }

    /**
     * Trimming and lower-casing make " Report.PDF " match; null gives false.
     */
    public static boolean isPdfFile(String fileName, Logger logger) {
        if (fileName != null) {
            if (fileName.trim().toLowerCase().endsWith(".pdf")) {
                return true;
            }
        }
        return false;
    }

}
