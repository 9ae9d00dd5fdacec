/*
 * Sets activity_main as this screen's content and fills its gv_frames grid through a FrameAdapter
 * built over FrameImages.frameIds, which turns those ids into the grid's cells.
 */
package com.valraVia.Rosiiess;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;

import com.valraVia.Rosiiess.frame.FrameAdapter;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        GridView gridView = findViewById(R.id.gv_frames);
        gridView.setAdapter(new FrameAdapter(this, FrameImages.frameIds));
    }
}
