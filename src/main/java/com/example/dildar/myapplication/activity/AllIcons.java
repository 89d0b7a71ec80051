/*
 * Inherits ApplyLauncherMain's title-only screen, and the icons drawer item and iconLayout open
 * it.
 */
package com.example.dildar.myapplication.activity;

public class AllIcons extends ApplyLauncherMain {
}
