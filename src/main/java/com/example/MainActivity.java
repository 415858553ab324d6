/*
 * Sets up the main screen, then passes two fixed five-element int arrays and the values 8 and 8 to
 * a native method and prints the array it returns. The static block loads the native library at
 * class initialization, before onCreate can call into it.
 */
package com.example;

import activities.com.elr_wifi.R;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class MainActivity extends AppCompatActivity {


    ArrayList<Integer> arl = new ArrayList<>();
    ArrayList<ArrayList<Integer>> LiveECG,LiveECG_list;
// Used to load the 'native-lib' library on application startup.
    static {
        System.loadLibrary("native-lib");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Example of a call to a native method
        int m=8,n=8;

        int []Jarray = new int[]{1,2,3,4,5};
        int []img = new int[]{5,6,7,8,9};
        // Jarray is replaced by the native result, whose length the native code decides.
        Jarray = intFromJNI(Jarray,img,m,n);
        System.out.println("Jarray" + Arrays.toString(Jarray));
    }

    /**
     * Bound to the library loaded in the static block; calling it without that library loaded
     * would fail.
     */
    public native int[] intFromJNI(int []arr , int []imgArray, int m, int n);

}
