/*
 * Drives the launch screen: a PIN pad whose ten buttons get a fresh random digit order, with the
 * typed PIN kept in enteredPin and its length shown as filled dots. The separate listener classes
 * read and write this activity's package-private fields directly, so those fields' names and
 * visibility are part of their contract. onCreate stores the AccountManager in session before
 * initViews, because the launch-link check reads it. onStart then runs the licence check, which
 * may start a RegistrationTask. Screens launched from here report back through onActivityResult,
 * which either finishes this activity or logs out and resets the PIN.
 */
package org.zalrotec.spongyjones.driver;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Calendar;
import java.util.Random;

import org.zalrotec.spongyjones.driver.account2.AccountManager;
import org.zalrotec.spongyjones.driver.account2.DeviceInfo;
import org.zalrotec.spongyjones.logging.LogManager;

public class ActivitySplashScreen extends Activity {

	/**
	 * Shared by all instances; logcat output is switched off once, when the class loads.
	 */
	private static LogManager logger = new LogManager("spongy" );

	static {
		logger.setLogcatEnabled(false);
	}
	
	LinearLayout pinpadLayout;
	
	Button digitButtonA, digitButtonB, digitButtonC, digitButtonD, digitButtonE;
	Button digitButtonF, digitButtonG, digitButtonH, digitButtonI, digitButtonJ;
	TextView pinpadLabel;
	/**
	 * Digits typed so far; null until the first appendPinDigit call turns it into an empty string.
	 */
	String enteredPin;
	Button enterButton;
	Button clearButton;
	/**
	 * Six indicator dots, but initViews hides the fifth and sixth, so only four show, matching the
	 * auto-submit at four digits.
	 */
	View passDot1, passDot2, passDot3, passDot4, passDot5, passDot6;
	TextView licenceText;
	Button startButton;
	ProgressBar spinner;
	TextView errorLabel;
	ViewFlipper viewFlipper;

	/**
	 * Set by RegistrationTask the first time it flips the ViewFlipper, so the flip to the PIN pad
	 * happens at most once per instance.
	 */
	boolean flipped = false;
	
	/**
	 * Taken from the launch URI's account_uuid parameter only when no account exists yet;
	 * StartButtonListener forwards it to registration.
	 */
	String accountUuid = null;
	
	/**
	 * Copies the layout height into the width, e.g. a height of 48 pixels gives a width of 48
	 * pixels; a WRAP_CONTENT or MATCH_PARENT height carries its constant into the width instead.
	 */
	private void makeSquare( Button button ) {
		ViewGroup.LayoutParams params = button.getLayoutParams();
		logger.info( "Button: " + params.width + " - " + params.height );
		
		params.width = params.height;
		button.setLayoutParams( params  );
		button.requestLayout();
	}
	
	/**
	 * Past a fixed cut-off date it shows the evaluation message and skips registration; before it,
	 * a RegistrationTask starts when showRegistration is true. Any exception, including one from
	 * DeviceInfo, is swallowed, and licenceText then keeps its old text.
	 */
	private void checkLicence( boolean showRegistration ) {
		try {
			// Initialised with this activity here; RegistrationTask later reads the same data
			// through DeviceInfo.currentInstance().
			DeviceInfo.getInstance( ActivitySplashScreen.this );
			
			licenceText.setText( "" );
			// Calendar.getInstance starts from the current moment, so only year, month and day are
			// replaced and the cut-off keeps today's time of day.
			Calendar calendar = Calendar.getInstance( );
			calendar.set( Calendar.YEAR, 2017 );
			calendar.set( Calendar.MONTH, Calendar.JULY );
			calendar.set( Calendar.DAY_OF_MONTH, 1 );
			if ( System.currentTimeMillis() > calendar.getTimeInMillis() ) {
				licenceText.setText( "Evaluation period complete" );
				licenceText.setVisibility( View.VISIBLE );
			} else {
				if ( showRegistration ) {
					RegistrationTask task = new RegistrationTask( this );	
					task.execute( );
				}
			}
		} catch ( Exception ez ) {/*ignore*/ }
	}
	
	AccountManager session = null;
	
	/**
	 * Builds a random order by picking a random character and then removing every copy of it, so
	 * duplicates collapse: ten distinct digits give ten characters, but "aab" gives two.
	 */
	public String shuffle( String input ){  
	    String showDigits = "";
		 
		Random random = new Random();
		while ( input.length() > 0 ) {
			char r = input.charAt( random.nextInt( input.length() ) );
			input = input.replaceAll( "" + r , "" );
			showDigits += r;
		}
		
		return showDigits;
	}
	
	/**
	 * Inflates the layout, binds every view and attaches all listeners; session must already be
	 * set, because the launch-link check below reads it.
	 */
	public void initViews() {
		 
		setContentView( R.layout.activity_splash );

		errorLabel = (TextView) findViewById( R.id.error_label );
		errorLabel.setVisibility( View.GONE );
		
        // If the version lookup throws, the label keeps the layout's own text.
        try {
        	TextView appversion = (TextView) findViewById( R.id.application_version );
        	appversion.setText( getVersionText() ); 
        } catch ( Exception e ) {}

        pinpadLabel = (TextView) findViewById( R.id.pinpad_label_action );

        licenceText = (TextView) findViewById( R.id.licenceText );		
        licenceText.setVisibility( View.GONE );		
        
        spinner = (ProgressBar) findViewById(R.id.spinner);
		spinner.setVisibility( View.GONE );		
		
		viewFlipper = (ViewFlipper) findViewById( R.id.view_flipper);
		
		Intent intent = getIntent();		
		Uri uri = intent.getData();
		// A launch link carrying account_uuid wipes local data only when no account exists yet,
		// and the uuid is kept for registration.
		if ( uri != null ) {
			String account_uuid = uri.getQueryParameter( "account_uuid" );
			if ( account_uuid != null && !session.hasAccount( ) ) {
				AccountManager.getInstance( this ).wipeData();
				accountUuid = account_uuid;
			}
		}
		
		pinpadLayout = (LinearLayout)findViewById( R.id.pinpadLayout );
		
		digitButtonA = (Button)findViewById( R.id.buttonA );
		digitButtonB = (Button)findViewById( R.id.buttonB );
		digitButtonC = (Button)findViewById( R.id.buttonC );
		digitButtonD = (Button)findViewById( R.id.buttonD );
		digitButtonE = (Button)findViewById( R.id.buttonE );
		digitButtonF = (Button)findViewById( R.id.buttonF );
		digitButtonG = (Button)findViewById( R.id.buttonG );
		digitButtonH = (Button)findViewById( R.id.buttonH );
		digitButtonI = (Button)findViewById( R.id.buttonI );
		digitButtonJ = (Button)findViewById( R.id.buttonJ );

		makeSquare(digitButtonA);
		makeSquare(digitButtonB);
		makeSquare(digitButtonC);
		makeSquare(digitButtonD);
		makeSquare(digitButtonE);

		makeSquare(digitButtonF);
		makeSquare(digitButtonG);
		makeSquare(digitButtonH);
		makeSquare(digitButtonI);
		makeSquare(digitButtonJ);
		clearButton = (Button)findViewById( R.id.buttonClear );
		enterButton = (Button)findViewById( R.id.buttonEnter );

		passDot1 = findViewById( R.id.pass_1 );
		passDot2 = findViewById( R.id.pass_2 );
		passDot3 = findViewById( R.id.pass_3 );
		passDot4 = findViewById( R.id.pass_4 );
		passDot5 = findViewById( R.id.pass_5 );
		passDot6 = findViewById( R.id.pass_6 );
		
		passDot5.setVisibility( View.GONE );
		passDot6.setVisibility( View.GONE );
		
		// An empty argument resets enteredPin and paints all dots empty before any key can be
		// pressed.
		appendPinDigit( "" );
		shuffleKeypad( true );

		findViewById( R.id.quit ).setOnClickListener( new SplashQuitListener( this ) );

		digitButtonA.setOnClickListener( new PinKeyAListener( this ) );
		digitButtonB.setOnClickListener( new PinKeyBListener( this ) );
		digitButtonC.setOnClickListener( new PinKeyCListener( this ) );
		digitButtonD.setOnClickListener( new PinKeyDListener( this ) );
		digitButtonE.setOnClickListener( new PinKeyEListener( this ) );
		digitButtonF.setOnClickListener( new PinKeyFListener( this ) );
		digitButtonG.setOnClickListener( new PinKeyGListener( this ) );
		digitButtonH.setOnClickListener( new PinKeyHListener( this ) );
		digitButtonI.setOnClickListener( new PinKeyIListener( this ) );
		digitButtonJ.setOnClickListener( new PinKeyJListener( this ) );
		
		clearButton.setOnClickListener( new PinClearListener( this ) );		
		enterButton.setOnClickListener( new PinSubmitListener( this ) );			
		
        startButton = (Button) findViewById( R.id.splash_start_button);
        startButton.setOnClickListener( new StartButtonListener( this ) );

        // When a link supplied an account uuid, the start flow runs at once, as if the button had
        // been tapped.
        if ( accountUuid != null ) {
        	startButton.callOnClick();
        }
	}

	/**
	 * Puts the shuffled digits on buttons A to J in order; shuffle must return at least ten
	 * characters, or charAt throws.
	 */
	public void shuffleKeypad( boolean refresh ) {
		String numbers = "1234567890";
       
	    String showDigits = shuffle( numbers );
	    
	    digitButtonA.setText( "" + showDigits.charAt( 0 ) );
		digitButtonB.setText( "" + showDigits.charAt( 1 ) );
		digitButtonC.setText( "" + showDigits.charAt( 2 ) );
		digitButtonD.setText( "" + showDigits.charAt( 3 ) );
		digitButtonE.setText( "" + showDigits.charAt( 4 ) );
		digitButtonF.setText( "" + showDigits.charAt( 5 ) );
		digitButtonG.setText( "" + showDigits.charAt( 6 ) );
		digitButtonH.setText( "" + showDigits.charAt( 7 ) );
		digitButtonI.setText( "" + showDigits.charAt( 8 ) );
		digitButtonJ.setText( "" + showDigits.charAt( 9 ) );			
	}	
    
	/*
	* Returns the installed version name for display
	*/
   public String getVersionText( ) {
       // No space follows the colon; a failed lookup yields "Version:Unknown".
       String appVersionName = "Version:";

       try {
			final PackageInfo pinfo = getApplicationContext()
					.getPackageManager()
					.getPackageInfo( getApplicationContext().getPackageName(), 0 );
			appVersionName += pinfo.versionName;
      } catch (Exception e3) {
    	  appVersionName += "Unknown";
      }	       
       
      return appVersionName;
   }
           
	/**
	 * Appends one digit and redraws the six dots, filling dot n once the PIN has at least n
	 * characters. The callers' empty-string literal passes the reset test below, as does a null
	 * PIN.
	 */
	public void appendPinDigit( String aDigit ) {
		if ( enteredPin == null || aDigit == "" ) {
			enteredPin = "";
		}
		enteredPin += aDigit;
		enteredPin = enteredPin.trim();

		Drawable filledCircle = getResources().getDrawable(R.drawable.circle_filled);
		Drawable emptyCircle = getResources().getDrawable(R.drawable.circle_empty);

		if ( enteredPin.length() < 1 ) {
			passDot1.setBackground( emptyCircle );
		} else {
			passDot1.setBackground( filledCircle );
		}
		
		if ( enteredPin.length() < 2 ) {
			passDot2.setBackground( emptyCircle );
		} else {
			passDot2.setBackground( filledCircle );
		}
				
		if ( enteredPin.length() < 3 ) {
			passDot3.setBackground( emptyCircle );
		} else {
			passDot3.setBackground( filledCircle );
		}
		
		if ( enteredPin.length() < 4 ) {
			passDot4.setBackground( emptyCircle );
		} else {
			passDot4.setBackground( filledCircle );
		}		
		
		if ( enteredPin.length() < 5 ) {
			passDot5.setBackground( emptyCircle );
		} else {
			passDot5.setBackground( filledCircle );
		}		
		
		if ( enteredPin.length() < 6 ) {
			passDot6.setBackground( emptyCircle );
		} else {
			passDot6.setBackground( filledCircle );
		}		
		
		// For example, after the fourth digit the length is 4 and the submit listener runs; a
		// failed unlock there clears the PIN again.
		if ( enteredPin.length() >= 4 ) {
			enterButton.callOnClick();
		}
		
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent intent ) {
			
		// 4098 is the request code TransactionRegistrationTask uses for the transaction details
		// screen; returning from it logs out and closes.
		if ( requestCode == 4098 ) {
			AccountManager.getInstance( getApplicationContext( ) ).logout();
			finish();
		} else {
			// Returns under other codes, such as 4097 from the application screen or 12 from
			// registration, finish only when the session is invalid and the account locked.
			// Otherwise the user is logged out and the PIN cleared, and the timeout message
			// appears only when the account is not locked.
			if ( !AccountManager.getInstance( getApplicationContext( ) ).isSessionValid( )
					&& AccountManager.getInstance( getApplicationContext( ) ).isLocked()
					) {
				finish();
			} else {
				if ( !AccountManager.getInstance( getApplicationContext( ) ).isLocked() ) {
					errorLabel.setText( "Your session has timed out, please log in again..." );
					errorLabel.setVisibility( View.VISIBLE );
				}
				AccountManager.getInstance( getApplicationContext( ) ).logout();
				appendPinDigit( "" );
			}			
		}
	}
	
	@Override
	public void onBackPressed() {
		// Logs the session out before closing, unlike the quit button.
		session.logout();
	    finish();
	}

	
	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );		
		session = AccountManager.getInstance( this );
		initViews();
	}

	/**
	 * Replaces the stored intent so later getIntent calls, such as the listeners' tran_uuid
	 * lookup, see the newest extras; initViews does not run again, so the launch-link check is not
	 * repeated.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	    setIntent(intent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including each return from a launched screen, so the registration
		// check can repeat.
		checkLicence( true );
	}	    	
}
