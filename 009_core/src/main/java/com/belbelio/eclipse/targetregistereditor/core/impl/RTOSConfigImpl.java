/*
 * Stores a board's RTOS settings and reports each actual change to that board as a
 * DataField.RTOSConfig change. Setters normalize their input and compare it with Tools.isChanged,
 * so writing the same value again sends no notification. The inner EventsImpl holds eight event
 * flags under the same rule. isSet reports whether any field or flag has been given a value.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.data.DataField;
import com.belbelio.eclipse.targetregistereditor.core.data.IDataConstants;
import com.belbelio.eclipse.targetregistereditor.core.data.RTOSConfig;

public class RTOSConfigImpl implements RTOSConfig
{
	private BoardDataImpl board;
	private String vendor;
	private String baseAddr;
	private String cpuId;
	private String loadWhen;
	private String exitOptions;
	private String rsd;
	private String systemStop;
	private boolean eventCapture;
	private EventsImpl events;
	/**
	 * Becomes true on the first setEventCapture(true) and is never reset, so isSetEventCapture
	 * stays true even after capture is turned off.
	 */
	private boolean validEventCapture = false;

	public RTOSConfigImpl(BoardDataImpl board)
	{
		this.board = board;
		events = new EventsImpl();
	}

	@Override
	public String getVendor()
	{
		return Tools.getString(vendor);
	}

	@Override
	public void setVendor(String vendor)
	{
		if (Tools.isChanged(this.vendor, vendor))
		{
			this.vendor = vendor;
			board.dataChanged(board, DataField.RTOSConfig);
		}
	}

	@Override
	public String getBaseAddr()
	{
		return Tools.getString(baseAddr);
	}

	@Override
	public void setBaseAddr(String baseAddr)
	{
		// The input is passed through Tools.getHexString first; that result is what is compared
		// and stored.
		baseAddr = Tools.getHexString(baseAddr);
		if (Tools.isChanged(this.baseAddr, baseAddr))
		{
			this.baseAddr = baseAddr;
			board.dataChanged(board, DataField.RTOSConfig);
		}
	}

	@Override
	public String getCpuId()
	{
		return Tools.getString(cpuId);
	}

	@Override
	public void setCpuId(String cpuId)
	{
		if (Tools.isChanged(this.cpuId, cpuId))
		{
			this.cpuId = cpuId;
			board.dataChanged(board, DataField.RTOSConfig);
		}
	}

	@Override
	public String getLoadWhen()
	{
		// A null field reads as the default here, while isSet still treats it as unset.
		return loadWhen == null ? IDataConstants.RTOS.LoadWhen_Default
				: loadWhen;
	}

	@Override
	public void setLoadWhen(String loadWhen)
	{
		// Tools.getResult checks the input against IDataConstants.RTOS.LoadWhen with
		// LoadWhen_Default as fallback. Its result is what is compared and stored.
		String result = Tools
				.getResult(IDataConstants.RTOS.LoadWhen, loadWhen,
						IDataConstants.RTOS.LoadWhen_Default);
		if (Tools.isChanged(this.loadWhen, result))
		{
			this.loadWhen = result;
			board.dataChanged(board, DataField.RTOSConfig);
		}
	}

	@Override
	public String getExitOptions()
	{
		return exitOptions == null ? IDataConstants.RTOS.ExitOption_Default
				: exitOptions;
	}

	@Override
	public void setExitOptions(String exitOptions)
	{
		String result = Tools.getResult(IDataConstants.RTOS.ExitOption,
				exitOptions, IDataConstants.RTOS.ExitOption_Default);
		if (Tools.isChanged(this.exitOptions, result))
		{
			this.exitOptions = result;
			board.dataChanged(board, DataField.RTOSConfig);
		}
	}

	@Override
	public String getRsd()
	{
		return rsd == null ? IDataConstants.RTOS.Rsd_Default : rsd;
	}

	@Override
	public void setRsd(String rsd)
	{
		String result = Tools.getResult(IDataConstants.RTOS.Rsd, rsd,
				IDataConstants.RTOS.Rsd_Default);
		if (Tools.isChanged(this.rsd, result))
		{
			this.rsd = result;
			board.dataChanged(board, DataField.RTOSConfig);
		}
	}

	@Override
	public String getSystemStop()
	{
		return systemStop == null ? IDataConstants.RTOS.SystemStop_Default : systemStop;
	}

	@Override
	public void setSystemStop(String systemStop)
	{
		String result = Tools
				.getResult(IDataConstants.RTOS.SystemStop, systemStop, IDataConstants.RTOS.SystemStop_Default);
		if (Tools.isChanged(this.systemStop, result))
		{
			this.systemStop = result;
			board.dataChanged(board, DataField.RTOSConfig);
		}
	}

	@Override
	public boolean isEventCapture()
	{
		return eventCapture;
	}

	@Override
	public void setEventCapture(boolean eventCapture)
	{
		if (this.eventCapture != eventCapture)
		{
			this.eventCapture = eventCapture;
			board.dataChanged(board, DataField.RTOSConfig);
		}
		// Only a true value marks capture as set, so calling with false first leaves
		// isSetEventCapture false.
		if (eventCapture)
			validEventCapture = true;
	}

	@Override
	public boolean isSetEventCapture()
	{
		return validEventCapture;
	}

	@Override
	public EventsImpl events()
	{
		return events;
	}

	@Override
	public boolean isSet()
	{
		// Reads the raw fields, not the getters, so the defaults the getters supply do not count
		// as set.
		if (!events.isSet() && !validEventCapture && !Tools.isSolid(rsd)
				&& !Tools.isSolid(exitOptions) && !Tools.isSolid(vendor)
				&& !Tools.isSolid(loadWhen) && !Tools.isSolid(baseAddr)
				&& !Tools.isSolid(cpuId) && !Tools.isSolid(systemStop))
			return false;
		return true;
	}

	private class EventsImpl implements Events
	{
		/**
		 * Valid event indices run from 0 to 7.
		 */
		private static final int eventNum = 8;

		private boolean[] events;
		private boolean validEvent;

		EventsImpl()
		{
			events = new boolean[eventNum];
			validEvent = false;
		}

		@Override
		public boolean isEvent(int idx)
		{
			// An out-of-range index reads flag 0, so isEvent(8) and isEvent(-1) both return the
			// same as isEvent(0).
			if (idx > (eventNum - 1) || idx < 0)
				idx = 0;
			return events[idx];
		}

		@Override
		public void setEvent(int idx, boolean event)
		{
			// Out-of-range indices are ignored entirely and do not mark the events as set.
			if (idx <= (eventNum - 1) && idx >= 0)
			{
				if (events[idx] != event)
				{
					events[idx] = event;
					board.dataChanged(board, DataField.RTOSConfig);
				}
			} else
				return;
			// Any in-range call marks the events as set, even when the flag already had that value
			// and nothing was notified.
			validEvent = true;
		}

		@Override
		public boolean isSet()
		{
			return validEvent;
		}
	}
}
