package ixrotix.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrotix.ViewIds;
import com.ixrotix.ResourceIdsFive;
import com.ixrotix.EtpStrings;

// Pulling (dragging with finger) gets into three states:
// (1) initial state: not enough pulling; no refreshing; normal list;
// (2) reaching a point to release the drag and start the refresh;
// (3) runtime state: refreshing. 
// Details:
// - when a pull starts, touchStartY is recorded and updated on every move
// - we only start recording the pulling event when the event occurs with list that has been scrolled to top 
//   (otherwise the list itself will scroll up)


 public class RefreshableListView extends ListView
 {
	// scroll offset: vertical distance measured in pixels
	static int scrollOffset = 0;
	
	// pull down state
	private boolean touching;
	/**
	 * Y of the latest touch event, not the first: every ACTION_MOVE overwrites it, so each move
	 * adds only its own delta to the header margin.
	 */
	private float touchStartY;
	private boolean atTop;
	
	// top margin of the header content inside the header view
	private int headerMargin;
	
	RelativeLayout headerContent;
	LinearLayout headerView;
  
    // name of the milestones in pulling down action
 	private String pullLabel;
 	private String releaseLabel;
	private String refreshingLabel;
  
 	private TextView statusText;
 	private TextView subtitleText;
 	private ImageView arrowImage;
 	private ProgressBar progressBar;
 	private RotateAnimation rotateUpAnimation;
	private RotateAnimation rotateDownAnimation;
 	
 	private RefreshCallback refreshListener;
	
    private boolean pullEnabled;
    
    RefreshState state;
	
	boolean verticalScrollBarEnabled;
	
	AdapterView.OnItemClickListener itemClickListener;
	/**
	 * Set after the first onScrollChanged, so the saved scrollOffset is applied only once per
	 * instance.
	 */
	boolean scrolledOnce;
	/**
	 * Set by hideHeader when an animation is already running, instead of starting a second one.
	 */
	boolean animationPending;
 
	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	public RefreshableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}
	
	/**
	 * Only stores the listener; the ListView itself gets the ItemClickWrapper installed in
	 * initViews.
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}
	
	public void setRefreshListener(RefreshCallback listener) {
		refreshListener = listener;
	}
	
	public void setPullEnabled(boolean enable) {
		pullEnabled = enable;
	}
	
	public void updateSubtitle() {
		String str;
		// Without a refresh listener the subtitle is cleared to an empty string.
		if(refreshListener != null)
			str = refreshListener.getLabel();
		else
			str = "";
		
		subtitleText.setText(str);
	}
	
	public void collapseHeader() {
		hideHeader();
	}
	
	public void resetToPull() {
		// Assigned directly, not through setState, so labels stay unchanged; it must come before
		// hideHeader, whose slide distance depends on the state.
		state = RefreshState.PULL_TO_REFRESH;
		updateSubtitle();
		hideHeader();
	}
	
	/* view initialization */
	private void initViews() {
		setVerticalFadingEdgeEnabled(false);
		 
		pullEnabled = true;
		touching = false;
		atTop = false;
		 
		LayoutInflater inflater = LayoutInflater.from(getContext());
		headerView = (LinearLayout)inflater.inflate(ResourceIdsFive.fourthId, null);
		headerContent = (RelativeLayout)headerView.findViewById(ViewIds.refreshHeader);
		statusText = (TextView)headerContent.findViewById(ViewIds.refreshStatus);
		subtitleText = (TextView)headerContent.findViewById(ViewIds.refreshSubtitle);
		arrowImage = (ImageView)headerContent.findViewById(ViewIds.refreshArrow);
		progressBar = (ProgressBar)headerContent.findViewById(ViewIds.refreshProgress);
		
		Context ctx = getContext();
		pullLabel = ctx.getString(EtpStrings.pullToRefresh);
		releaseLabel = ctx.getString(EtpStrings.releaseToRefresh);
		refreshingLabel = ctx.getString(EtpStrings.refreshing);
  	 	
  	 	// The arrow flips about its own centre in 250 ms; fill-after keeps it pointing up until
  	 	// rotateDownAnimation turns it back.
  	 	rotateUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
  	 	rotateUpAnimation.setInterpolator(new LinearInterpolator());
  	 	rotateUpAnimation.setDuration(250);
  	 	rotateUpAnimation.setFillAfter(true);
	       
  	 	rotateDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	    rotateDownAnimation.setInterpolator(new LinearInterpolator());
  	 	rotateDownAnimation.setDuration(250);
	    rotateDownAnimation.setFillAfter(true);
	       
	    addHeaderView(headerView);
	    setState(RefreshState.PULL_TO_REFRESH);
	    verticalScrollBarEnabled = isVerticalScrollBarEnabled();
	    
	    ViewTreeObserver vto = headerContent.getViewTreeObserver();
	    vto.addOnGlobalLayoutListener(new HeaderLayoutListener(this));
	   
	    updateSubtitle();
	    // Registered through super because the override above only stores the caller's listener.
	    super.setOnItemClickListener(new ItemClickWrapper(this));
    }
	
	final void setHeaderMargin(int margin) {
		headerMargin = margin;
		// Only the top margin changes; negative values move the content up, down to minus its
		// height, where it is fully hidden.
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)headerContent.getLayoutParams();
		mlp.setMargins(0, headerMargin, 0, 0);
		headerContent.setLayoutParams(mlp);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		
		// With pulling disabled, touches go straight to ListView.
		if(!pullEnabled)
			return super.onTouchEvent(event);
     
		switch (event.getAction()) 
		{
		case MotionEvent.ACTION_DOWN:
			
			touching = true;
         
			// user starts pulling with finger; list scrolled at top? -> set flag
			if(getFirstVisiblePosition() == 0)
				atTop = true;
         	 else
				 atTop = false;
			// Recorded even when the list is not at the top, so the first move is measured from
			// the touch-down point.
			touchStartY = event.getY();
			break;
          
       case MotionEvent.ACTION_UP:
    	   touching = false;
         
    	   // if release from pulling but not reaching specific states
	       if (touchStartY == -1)
	    	   break;
	         	
	       // if release pulling but
	       // (1) haven't scrolled to the top of the list and
	       // (2) not in the release-to-refresh state
	       if (state != RefreshState.RELEASE_TO_REFRESH && getFirstVisiblePosition() != 0)
	    	   break;
	         
           switch (state) 
           {
           case REFRESHING:
        	     // A release while already refreshing re-enters REFRESHING, which calls onRefresh
        	     // again, but only if the header content's top is not above the header.
        	     if(headerContent.getTop() >= 0) {
        	    	 setState(RefreshState.REFRESHING);
        	    	 animateHeaderAfterRelease();
        	     }
        	     break;
        	  
           case RELEASE_TO_REFRESH:
        	   setState(RefreshState.REFRESHING);
        	   animateHeaderAfterRelease();
        	   break;
	               
           case PULL_TO_REFRESH:
        	   // Released before the threshold: the header slides away without refreshing.
        	   hideHeader();
        	   break;
           }
           
           break;
              
      // user is pulling to refresh;
      case MotionEvent.ACTION_MOVE:  
    	  if(getFirstVisiblePosition() == 0)
    		  atTop = true;
    	  else
    		  atTop = false;
    	  
    	  // only allow pulling when the list is at the top
    	  if(!atTop) {
    		  touchStartY = event.getY();
    		  break;
    	  }
             
    	  // damp the downward drag
          float touchY = event.getY();
          float offset = touchY - touchStartY;
          // Downward drags are damped and upward ones are not: 25 px down adds 10 px to the
          // margin, 25 px up removes 25 px.
          if(offset > 0)
        	  offset /= 2.5f;
          touchStartY = touchY;
             
          // Clamped so the content never goes above minus its height; pulling down has no limit.
          // Crossing margin 0 switches between the two pull states.
          setHeaderMargin(Math.max(Math.round(offset) + headerMargin, -headerContent.getHeight()));

          // in PULL_TO_REFRESH state, and dragged far down enough;
          // time to release and start refresh
          if(state == RefreshState.PULL_TO_REFRESH && headerMargin > 0)
          {
        	  // change to RELEASE_TO_REFRESH state
        	  setState(RefreshState.RELEASE_TO_REFRESH);
        	  arrowImage.clearAnimation();
        	  arrowImage.startAnimation(rotateUpAnimation);
          }

          else if(state == RefreshState.RELEASE_TO_REFRESH && headerMargin < 0)
          {
        	  // change back to PULL_TO_REFRESH state
        	  setState(RefreshState.PULL_TO_REFRESH);
        	  arrowImage.clearAnimation();
        	  arrowImage.startAnimation(rotateDownAnimation);
          }
          break;
	   }
	       
	   // Every event is still passed on, so the list keeps scrolling and clicking while the header
	   // is pulled.
	   return super.onTouchEvent(event);
	 }
	
	// trigger the timed animation after pulling down on the list
	private void animateHeaderAfterRelease() {
		int dury;
		// While refreshing the list moves up by the header height minus the content height,
		// otherwise by the whole header: header 150 px, content 60 px gives -90 versus -150.
		if(state == RefreshState.REFRESHING)
			dury = -(headerView.getHeight() - headerContent.getHeight());
		else
			dury = -headerView.getHeight();
		   
		TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, dury);
		anim.setDuration(150);
		// Fill-before with fill-after off: the list returns to its laid-out position when the 150
		// ms run ends; HeaderAnimationListener gets the end callback.
		anim.setFillEnabled(true);
		anim.setFillAfter(false);
		anim.setFillBefore(true);
		anim.setInterpolator(new LinearInterpolator());
		anim.setAnimationListener(new HeaderAnimationListener(this));
		startAnimation(anim);
	}
	
	final void slideHeaderOut() {
		// Does nothing while a finger is down; same distances as animateHeaderAfterRelease, but
		// over 300 ms.
		if(!touching) 
		{
			int dury;
			if(state == RefreshState.REFRESHING)
				dury = -(headerView.getHeight() - headerContent.getHeight());
			else
				dury = -headerView.getHeight();
				
			TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, dury);
			anim.setDuration(300);
			anim.setFillEnabled(true);
			anim.setFillAfter(false);
			anim.setFillBefore(true);
			anim.setInterpolator(new LinearInterpolator());
			anim.setAnimationListener(new HeaderAnimationListener(this));
			startAnimation(anim);
		}
	}
	  
	private void hideHeader() {
		// Already fully hidden, or the header scrolled off: only the state is reset, with no
		// animation. While an animation runs, only animationPending is set.
		if(headerMargin == -headerContent.getHeight() || getFirstVisiblePosition() > 0)
			setState(RefreshState.PULL_TO_REFRESH);
		else if(getAnimation() == null || getAnimation().hasEnded())
			slideHeaderOut();
		else
			animationPending = true;
	}
     	 
	private void showLoadingState() {
		progressBar.setVisibility(View.VISIBLE);
		// Stops any flip before the arrow is hidden so the progress bar takes its place.
		arrowImage.clearAnimation();
		arrowImage.setVisibility(View.INVISIBLE);
		statusText.setText(refreshingLabel);
	}
  
 	// only the pulling down panel at the list's top has state
 	void setState(RefreshState s) {
 		state = s;
       
 		switch (s) 
 		{
 		case REFRESHING:
 			showLoadingState();
 			// Without a listener the state falls straight back to PULL_TO_REFRESH, so REFRESHING
 			// is never kept; with one, onRefresh runs on every entry to REFRESHING.
 			if(refreshListener != null) 
 				refreshListener.onRefresh();
 			else
 				setState(RefreshState.PULL_TO_REFRESH);
 			break;
           
 		case RELEASE_TO_REFRESH:
 			progressBar.setVisibility(View.INVISIBLE);
			arrowImage.setVisibility(View.VISIBLE);
			statusText.setText(releaseLabel);
			break;
    	  
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.INVISIBLE);
			arrowImage.setVisibility(View.VISIBLE);
			statusText.setText(pullLabel);
			break;
		}
    }
 	
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
       super.onScrollChanged(l, t, oldl, oldt);
       
       if(!pullEnabled) {
    	   super.onScrollChanged(l, t, oldl, oldt);
    	   return;
       }
   
       // First scroll only: a positive scrollOffset moves the header content up by that many
       // pixels, unless a refresh is showing.
       if(!scrolledOnce)
       {
    	   if(scrollOffset > 0 && state != RefreshState.REFRESHING)
    		   setHeaderMargin(-scrollOffset);
    	   
    	   scrolledOnce = true;
       }
    }
 }
