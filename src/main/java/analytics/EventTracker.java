/*
 * Sends named events to Firebase Analytics, each carrying one "action" string parameter.
 * getInstance keeps the first tracker it creates, along with the Context it was given. logEvent
 * reaches analytics through that static instance, so getInstance must run first, and the
 * FirebaseAnalytics handle is fetched lazily from that context and cached in a static field.
 * Before logging, the action is cut to 100 characters and the name is reshaped into a valid event
 * name.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

public class EventTracker 
{
   
	private Context context = null;
	private static EventTracker  instance = null;
	private static FirebaseAnalytics analytics = null;
	
	public EventTracker(Context context)
	{
		this.context = context;
	}
	
	private String truncate( String text )
	{
		if( TextUtils.isEmpty(text) == false && text.length() > 100 )
			text = text.substring(0, 100);
		return text;
	}
	
	private FirebaseAnalytics getAnalytics()
	{
		if( analytics == null )
		{
			try
			{
				// An exception here is swallowed and the field stays null, so the next call tries
				// again.
				analytics = FirebaseAnalytics.getInstance( context );
			}
			catch( Exception e ) {}
		}
		return analytics;
	}
	
	public static EventTracker getInstance( Context context )
	{
		if( instance == null )
		{
			instance = new EventTracker(context);
		}
		
		return instance;
	}
	
	// makes the name a valid event name: starts with a letter, at most 40 chars, only letters, digits and '_'
	private String sanitizeName( String name )
	{
		if( TextUtils.isEmpty(name) == false )
		{
			if( Character.isLetter( name.charAt(0)) == false )
			{
				name = "K" + name;
			}
			
			if( name.length() > 40 )
			{
				name = name.substring(0, 40);
			}
			
			for( int i = 0; i < name.length(); ++i )
			{
				if( Character.isLetterOrDigit( name.charAt(i)) == false && name.charAt(i) != '_'  )
				{
					// replace changes every occurrence of that character at once, e.g. "1 a.b"
					// becomes "K1 a.b", then "K1_a.b", then "K1_a_b".
					name = name.replace(name.charAt(i), '_' );
				}
			}
		}
		return name;
	}
	
	// logs the event 'name' with the given action as parameter
	public void logEvent(String name, String action )
	{
		FirebaseAnalytics trackerInstance = instance.getAnalytics();
		
		Bundle bundle = new Bundle();
		action = truncate(action);
		bundle.putString("action", action );
	
		
		name = sanitizeName(name);
		
		trackerInstance.logEvent(name, bundle );
		logDebug(name + " " + action);
	}
	

	private void logDebug(String msg)
	{
	}
	
	
}
