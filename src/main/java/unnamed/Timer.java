package unnamed;

public final class Timer
{
	private int pausedElapsed;

	private int startTime;

	private int duration;

	private int endTime;

	public boolean stopped;

	private boolean registerPending;

	public Timer()
	{
		reset( true );
	}

	/**
	 * If the flag is set, the first start registers the timer with the game screen once.
	 */
	public Timer(boolean register)
	{
		reset( register );
	}

	private void reset( boolean register )
	{
		pausedElapsed = 0;
		startTime = 0;
		duration = 0;
		endTime = 0;
		stopped = true;

		registerPending = register;
	}

	public final void start(int length )
	{
		if( registerPending )
		{
			GameScreen.getInstance().getTimers().add( this );

			registerPending = false;
		}

		duration = length;

		startTime = now();

		endTime = startTime + duration;

		stopped = false;
	}

	/**
	 * Moves start and end back by offset; a negative offset moves them forward, as the game screen
	 * does with the paused duration so that time spent paused does not count.
	 */
	public final void adjustOffset(int offset )
	{
		endTime -= offset;
		startTime -= offset;
	}

	public final int getElapsed()
	{
		int value = 0;

		if( stopped )
		{
			value = pausedElapsed;
		}
		else
		{
			value = now() - startTime;
		}

		// Elapsed is never negative, so an adjusted start in the future reads as 0.
		if( value < 0 )
		{
			value = 0;
		}

		return value;
	}

	public final int getRemaining()
	{
		if( stopped )
		{
			return duration - pausedElapsed;
		}

		return endTime - now();
	}

	private static int now()
	{
		// Truncating to int keeps differences correct within about 24 days despite the wrap.
		return (int) System.currentTimeMillis();
	}
}
