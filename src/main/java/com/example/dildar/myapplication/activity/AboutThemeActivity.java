/*
 * Inherits ApplyLauncherMain's title-only screen, and the previewLayout tap opens it.
 */
package com.example.dildar.myapplication.activity;

public class AboutThemeActivity extends ApplyLauncherMain {
}
