package com.tortaren.tik.editorapps.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tortaren.tik.editorapps.R;

/**
 * List dialog over the "save_items" strings passed in the intent; the picked position is returned
 * through selectedIndex.
 */
public class Trt_DialogSaveSendActivity extends Activity implements AdapterView.OnItemClickListener
{
  // Position picked in the list, read by the caller after a RESULT_OK result
  public static int selectedIndex = -1;
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dialog_save_send);
    ListView listView = (ListView)findViewById(R.id.save_list);
    listView.setOnItemClickListener(this);
    listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, getIntent().getStringArrayListExtra("save_items")));
  }
  
  protected void onDestroy()
  {
    System.gc();
    super.onDestroy();
  }
  
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // The static index keeps its last value until another item is picked.
    setResult(RESULT_OK);
    selectedIndex = position;
    finish();
  }
}
