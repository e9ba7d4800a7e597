package fr.cg64.nature64.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.ralrilix.framework.interpolator.EasingType;
import com.ralrilix.framework.interpolator.ExpoInterpolator;
import com.ralrilix.framework.view.PzMultiSlidingPanel;
import com.ralrilix.framework.view.PzMultiSlidingPanel.OnPanelListener;

import fr.cg64.nature64.R;
import fr.cg64.nature64.utils.TrackingUtils;

/**
 * Bottom bar with optional left, centre and right buttons. The centre button opens and closes the
 * sliding panel holding the wheel.
 */
public class FooterFragment extends Fragment
{
	// UI elements
	private Button mLeftButton, mRightButton;
	private ImageButton mCenterButton;
	private PzMultiSlidingPanel mPanel;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.footer_fragment, container, false);
		
		mLeftButton = (Button) v.findViewById(R.id.footer_left_button);
		mCenterButton = (ImageButton) v.findViewById(R.id.footer_center_button);
		mRightButton = (Button) v.findViewById(R.id.footer_right_button);
		mPanel = (PzMultiSlidingPanel) v.findViewById(R.id.footer_sliding_panel);
			
		mPanel.setInterpolator(new ExpoInterpolator(EasingType.Type.INOUT));
		mPanel.setOnPanelListener(new OnPanelListener() {
			@Override
			public void onPanelOpened(PzMultiSlidingPanel panel)
			{
				// The wheel counts as a tracked page each time the panel opens.
				TrackingUtils.trackPage(TrackingUtils.WHEEL);
			}
			
			@Override
			public void onPanelClosed(PzMultiSlidingPanel panel)
			{}
		});
		return v;
	}
	
	/**
	 * Initializes the center button of the bottom bar (wheel)
	 * @param iconRes	Icon drawable resource
	 * @param isDisplayed Whether to show or not
	 */
	public void setCenterButton(int iconRes, boolean isDisplayed)
	{
		// The setters do nothing before onCreateView has found the views, since the fields are
		// still null.
		if(mCenterButton != null)
		{
			mCenterButton.setVisibility(isDisplayed ? View.VISIBLE : View.GONE);
			// The centre button always toggles the panel. Callers choose only its icon and
			// visibility.
			mCenterButton.setOnClickListener(centerButtonClickListener);
			mCenterButton.setImageResource(iconRes);	
		}
	}
	
	/**
	 * Initializes the left button of the bottom bar
	 * @param iconRes	Icon drawable resource
	 * @param text		Text to display
	 * @param onClickListener On click action
	 * @param isDisplayed Whether to show or not
	 */
	public void setLeftButton(int iconRes, String text, View.OnClickListener onClickListener, boolean isDisplayed)
	{
		if(mLeftButton != null)
		{
			// GONE, not INVISIBLE, so a hidden button gives up its space in the bar.
			mLeftButton.setVisibility(isDisplayed ? View.VISIBLE : View.GONE);
			mLeftButton.setOnClickListener(onClickListener);
			// The icon is drawn above the text; an iconRes of 0 shows no icon.
			mLeftButton.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
			mLeftButton.setText(text);
		}
	}
	
	/**
	 * Initializes the right button of the bottom bar
	 * @param iconRes	Icon drawable resource
	 * @param text		Text to display
	 * @param onClickListener On click action
	 * @param isDisplayed Whether to show or not
	 */
	public void setRightButton(int iconRes, String text, View.OnClickListener onClickListener, boolean isDisplayed)
	{
		if(mRightButton != null)
		{
			mRightButton.setVisibility(isDisplayed ? View.VISIBLE : View.GONE);
			mRightButton.setOnClickListener(onClickListener);
			mRightButton.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
			mRightButton.setText(text);	
		}
	}
	
	private OnClickListener centerButtonClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The second argument is true, so the change is animated with the expo in-out
			// interpolator set in onCreateView.
			mPanel.setOpen(!mPanel.isOpen(), true);
		}
	};
}
