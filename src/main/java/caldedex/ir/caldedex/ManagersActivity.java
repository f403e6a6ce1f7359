/*
 * Shows the managers passed in through the launching Intent as a read-only two-column grid, under
 * a toolbar whose up arrow acts as back.
 */
package caldedex.ir.caldedex;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.caldedex.R;

import java.util.ArrayList;

public class ManagersActivity extends AppCompatActivity {

    private RecyclerView recyclerView ;
    private ManagerListAdapter managerListAdapter ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_managers);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The records arrive as parcelable extras under the key "managerlist" and are rebuilt
        // through ManagersList.CREATOR.
        ArrayList<ManagersList> list = getIntent().getParcelableArrayListExtra("managerlist");


        recyclerView = findViewById(R.id.managerListRecycle);
        recyclerView.setHasFixedSize(true);
        // Non-admin mode hides the edit and delete buttons, which is why no callback is supplied.
        managerListAdapter = new ManagerListAdapter(this, list,false, null);
        recyclerView.setAdapter(managerListAdapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button, returning to the previous screen instead of
        // launching a parent activity.
        onBackPressed();
        return true;
    }
}
