/*
 * Shows the step-by-step guide for one payment method. The toolbar title comes from the
 * "nama_metode" intent extra. The steps come from PaymentData.getGuideSteps, using the "metode"
 * int extra. StepAdapter draws each TutorialStep as an image with its text in the lv_data_wh row
 * layout.
 */
package com.cyrero.app.Model.Bayar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.payment.list.PaymentData;
import app.payment.list.TutorialStep;

import com.cyrero.app.R;

import java.util.List;

public class Tutorial extends AppCompatActivity {

    public Toolbar toolbar;
    public RecyclerView recyclerView;
    public List<TutorialStep> steps;
    public StepAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getStringExtra returns null when the starting intent did not put this extra, and that
        // null is passed straight to setTitle.
        String methodName = getIntent().getStringExtra("nama_metode");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        getSupportActionBar().setTitle(methodName);

        // A missing "metode" extra falls back to 0, which is passed to getGuideSteps unchanged.
        steps = PaymentData.getGuideSteps(getIntent().getIntExtra("metode", 0));

        recyclerView = findViewById(R.id.tvDetails);
        adapter = new StepAdapter(steps);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        DividerItemDecoration itemDecor = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecor);
    }

    public class StepAdapter extends RecyclerView.Adapter<StepAdapter.StepViewHolder> {
        public List<TutorialStep> items;

        public StepAdapter(List<TutorialStep> items) {
            this.items = items;
        }

        @Override
        public StepViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_data_wh, parent, false);
            return new StepViewHolder(v);
        }

        @Override
        public void onBindViewHolder(StepViewHolder holder, int position) {
            TutorialStep step = items.get(position);
            holder.label.setText(step.getText());
            // Each step supplies a drawable resource id, which is set directly on the image.
            holder.image.setImageResource(step.getImageRes());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class StepViewHolder extends RecyclerView.ViewHolder {
            public ImageView image;
            public TextView label;
            public LinearLayout container;

            public StepViewHolder(View view) {
                super(view);

                image = view.findViewById(R.id.imgToko);

                label = view.findViewById(R.id.tvWh);

                container = view.findViewById(R.id.llWH);
                // The row container is forced to vertical orientation here, so its children stack
                // vertically whatever the layout file sets.
                container.setOrientation(LinearLayout.VERTICAL);

                // The one-argument setTextSize uses sp units, so the label is 16 sp.
                label.setTextSize(16);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; returning true marks the item as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
