package app.zoom_sdk.model;

/**
 * Answer of the meeting provider's user lookup (APIHandler.callGetUserProfileForZoom). Nothing in
 * the app reads its fields.
 */
public class ZoomAPIResponse {
}
