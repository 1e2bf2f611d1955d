/*
 * Page that shows a watch image and two buttons. Views are looked up in onCreateView and wired up
 * in onActivityCreated, which runs afterwards, so the fields are set by then. The image comes from
 * ScaledDrawable, and each button fires an ACTION_VIEW intent: one opens the app's store listing
 * for rating, and the other opens a web page with more faces.
 */
package co.caldevo.app.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import co.caldevo.library.ui.ScaledDrawable;
import co.caldevo.simplistics.watch.face.wear.R;

public class WatchfaceFragment extends Fragment {
    private ImageView watchImage;
    private Button moreFacesBtn;
    private Button rateUsBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_watchface, container,
                false);

        watchImage = view.findViewById(R.id.fragment_watchface_img_watch);

        moreFacesBtn = view.findViewById(R.id.fragment_watchface_btn_more_faces);
        rateUsBtn = view.findViewById(R.id.fragment_watchface_btn_rate_us);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the activity as a context, which this callback is guaranteed to have.
        watchImage.setImageDrawable(ScaledDrawable.getInstance(getActivity())
                .getIcWatch());

        rateUsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // startActivity throws ActivityNotFoundException if no installed app handles the
                // market scheme; it is not caught here.
                startActivity(new Intent()
                        .setAction(Intent.ACTION_VIEW)
                        .setData(
                                Uri.parse("market://details?id=co.caldevo.simplistics.watch.face.wear")));
            }
        });

        moreFacesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent()
                        .setAction(Intent.ACTION_VIEW)
                        .setData(
                                Uri.parse("http://faces.example/redirect/")));
            }
        });
    }
}
