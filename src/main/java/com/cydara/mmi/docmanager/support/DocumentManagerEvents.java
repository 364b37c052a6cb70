package com.cydara.mmi.docmanager.support;

/**
 * Event names are compared by their string values. Several constants share a value: S_execute and
 * S_EventExecute, S_executeResponse and S_EventExecuteResponse, and S_uievent and S_EventUIEvent.
 * Code matching on the value treats each pair as the same event.
 */
public class DocumentManagerEvents {

    public static final String S_EventExecute = "execute";

    public static final String S_EventExecuteResponse = "executeResponse";

    public static final String S_EventDocumentList = "documentList";

    public static final String S_EventDownloadComplete = "downloadComplete";

    public static final String S_EventDownloadFailed = "downloadFailed";

    public static final String S_EventEMail = "email";

    public static final String S_EventPlayText = "playText";

    public static final String S_EventReadText = "readText";

    public static final String S_EventRelatedResourceClicked = "relatedResourceClicked";

    public static final String S_EventCaptureInkClicked = "captureInkClicked";

    public static final String S_EventContent = "content";

    public static final String S_EventUIEvent = "uievent";

    public static final String S_EventSetUserRating = "setUserRating";

    public static final String S_EventAnnotatedImageData = "annotatedImageData";

    public static final String S_EventCapturedImage = "capturedImage";

    /**
     * The string is "failedCaptureImage", not the constant's name; match on this exact text.
     */
    public static final String S_EventFailedCapturedImage = "failedCaptureImage";

    public static final String S_EventIsDocumentPresentResponse = "isDocumentPresentResponse";

    // document manager has got a request to display a document
    public static final String S_EventShowSuccess = "showSuccess";

    // document manager has got a request to display a document
    public static final String S_EventShowFailed = "showFailed";

    // document manager has got a request to delete a document
    public static final String S_EventDeleteSuccess = "deleteSuccess";

    // document manager has got a request to delete a document
    public static final String S_EventDeleteFailed = "deleteFailed";

    // document manager has got a request to hide a document
    public static final String S_hideSuccess = "hideSuccess";

    // document manager has got a request to hide a document
    public static final String S_hideFailed = "hideFailed";

    // document manager has got a request to cancel current request for segment/document
    public static final String S_EventCancelSuccess = "cancelSuccess";

    // document manager has got a request to cancel current request for segment/document
    public static final String S_EventCancelFail = "cancelFailed";

    // document manager has got a request to load a document
    public static final String S_loadHtmlSuccess = "loadHtmlSuccess";

    // document manager has got a request to load a document
    public static final String S_loadHtmlFailed = "loadHtmlFailed";

    /**
     * Same value as S_EventExecute.
     */
    public static final String S_execute = "execute";

    public static final String S_executeResponse = "executeResponse";

    public static final String S_uievent = "uievent";

    public static final String S_restoreSuccess = "restoreSuccess";

    public static final String S_restoreFailed = "restoreFailed";

    /**
     * The strings drop "Cueme" from the constant names.
     */
    public static final String S_OpenOutsideCuemeSuccess = "openOutsideSuccess";

    public static final String S_OpenOutsideCuemeFailed = "openOutsideFailed";

    public static final String S_OpenOutsideCuemeCancelSuccess = "openOutsideCancelSuccess";

    public static final String S_OpenOutsideCuemeCancelFailed = "openOutsideCancelFailed";

    public static final String S_EventSaveSuccess = "saveSuccess";

    /**
     * Ends in "Fail", while S_EventCancelFail ends in "cancelFailed". The suffixes differ between
     * event families.
     */
    public static final String S_EventSaveFail = "saveFail";

    public static final String S_EventReplaceSuccess = "replaceSuccess";

    public static final String S_EventReplaceFail = "replaceFail";

    public static final String S_EventDidClose = "didClose";

    public static final String S_EventSetAppMetaDataSuccess = "setAppMetaDataSuccess";

    public static final String S_EventSetAppMetaDataFailure = "setAppMetaDataFailure";
}
