package com.google.mlkit.common.model;

/** Stand-in for ML Kit's model download conditions; this stand-in sets none. */
public final class DownloadConditions {
}
