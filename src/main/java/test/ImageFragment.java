package test;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renrato.app.R;
import com.renrato.app.ui.fragment.MBaseFragment;

/**
 * Suppressed because this fragment takes its values through a constructor with arguments. rid
 * goes into the arguments, which a fragment re-created through the empty constructor keeps.
 */
@SuppressLint("ValidFragment")
public class ImageFragment extends MBaseFragment {
 
	private int rid ;
	public ImageFragment() {
	}

	@SuppressLint("ValidFragment")
	public ImageFragment(int rid,String url2) {
		super();
		this.url2 = url2;
		Bundle args = new Bundle();
		args.putInt("rid", rid);
		setArguments(args);
	}
	private String url2 ;
 
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,Bundle savedInstanceState) {
		// Not attached here, because the pager adds the returned view itself.
		View view = inflater.inflate(R.layout.frag_lunbo, container, false);
		ImageView imageView = view.findViewById(R.id.im);
		// rid must be a drawable resource id; as a background it stretches to the view's bounds.
		imageView.setBackgroundResource(rid);
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rid = getArguments().getInt("rid");
	}
	
}
