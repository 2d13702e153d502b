/*
 * Parses identity-card bytes into eleven text fields and an optional picture, exposed through
 * getters and left null wherever parsing fails. The constructor picks a layout by the first byte:
 * 8 means a framed record holding a text block and then a picture block, anything else means the
 * whole array is comma-separated text; both routes end in splitIDCard.
 */
package com.ixlano.eidapi;

public class SeIDIDCard
{
	private String TAG = "eID-Manager";
	private String Name=null;
	private String Sex=null;
	private String Nationality=null;
	private String YearofBirth=null;
	private String MonthofBirth=null;
	private String DayofBirth=null;
	private String Address=null;
	private String CardNo=null;
	private String StartDate=null;
	private String EndDate=null;
	private String Authority=null;
	private byte[] Picture=null;
	/**
	 * Null or empty input leaves every field null; a failed length check returns early and keeps
	 * whatever was already parsed, such as text fields without a picture.
	 */
	public SeIDIDCard(byte [] IDCardInfo)
	{
		if (IDCardInfo != null && IDCardInfo.length > 0)
		{
			if(IDCardInfo[0] != 8)
			{
					splitIDCard(IDCardInfo);
			}
			else
	            {
					// Layout: tag, 2-byte info length, info, then 4-byte picture length and picture
					if (IDCardInfo.length < 3)
					{
						return;
					}
		        	// Example: for a 20-byte array with info length 10, the text is bytes 3 to 12,
		        	// the picture length sits at 13, and at most 3 picture bytes may follow from
		        	// offset 17.
		        	short infolen=Utils.ByteArrayToShort(IDCardInfo, 1);
					if (infolen < 0 || infolen > IDCardInfo.length - 3)
					{
						return;
					}
		        	byte [] idcardinfo	= new byte[infolen];
					
					
					Utils.ArrayCopy(IDCardInfo, 3, idcardinfo, 0, infolen);
					splitIDCard(idcardinfo);

					// The picture block is optional: fewer than 4 bytes after the text leaves
					// Picture null.
					if(IDCardInfo.length - (3 + infolen) >= 4)
					{			
				    	int ipiclen = Utils.ByteArrayToInt(IDCardInfo, 3+infolen);
						if (ipiclen < 0 || ipiclen > IDCardInfo.length - (3 + infolen + 4))
						{
							return;
						}
				    	Picture = new byte [ipiclen];						

						Utils.ArrayCopy(IDCardInfo, 3+infolen + 4, Picture, 0, ipiclen);
					}	
	            }
		}
		
		
	}
	
	private void splitIDCard(byte []IDCard)
	{
		// Decodes with the platform default charset.
		String idcardstr = new String(IDCard);
		
		//use ',' as the split flage
		String[] IDinfos = idcardstr.split(",",-1);
		
		// split with limit -1 keeps trailing empty fields, so exactly ten commas give eleven
		// fields even when the last ones are blank; any other count leaves every text field null.
		if(IDinfos.length == 11)
		{
			Name=IDinfos[0];
			Sex=IDinfos[1];
			Nationality=IDinfos[2];
			YearofBirth=IDinfos[3];
			MonthofBirth=IDinfos[4];
			DayofBirth=IDinfos[5];
			Address=IDinfos[6];
			CardNo=IDinfos[7];
			StartDate=IDinfos[8];
			EndDate=IDinfos[9];
			Authority=IDinfos[10];
		}
		
	}
	
	public String getName()
	{
		return this.Name;
	}
	
	public String getSex()
	{
		return this.Sex;
	}
	
	public String getNatinality()
	{
		return this.Nationality;
	}
	
	public String getYear()
	{
		return this.YearofBirth;
	}
	
	public String getMonth()
	{
		return this.MonthofBirth;
	}
	
	public String getDay()
	{
		return this.DayofBirth;
	}
	public String getAddress()
	{
		return this.Address;
	}
	
	public String getCardNo()
	{
		return this.CardNo;
	}
	
	public String getStartDate()
	{
		return this.StartDate;
	}
	
	public String getEndDate()
	{
		return this.EndDate;
	}

	public String getAuthority()
	{
		return this.Authority;
	}
	
	public byte [] getPicture()
	{
		return this.Picture;
	}
}
