package ru.quavilio.simplepdfreader.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher and the host of every screen: the library, the viewer, settings and the image and
 * metadata screens.
 */
public class MainActivity extends AppCompatActivity {
}
