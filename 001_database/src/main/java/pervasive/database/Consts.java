/*
 * Gathers the integer codes used with the Btrieve call interface: field types, open modes, lock
 * and wait options, extended-fetch operators, key and index attribute flags, security levels and
 * operation codes. Because this is an interface, every field is implicitly public, static and
 * final, so the modifiers written here change nothing. DBUtil reads these as Consts.BTR_OPEN and
 * similar and passes them to SCursor.BTRV together with a key number. The constants hold no state
 * and need no call order.
 */
package pervasive.database;

/**
 * Btrieve call interface constants.
 */
public
interface Consts {
   // Btrieve call interface field types
   static final int BTR_CHAR			= 0;
   static final int BTR_INTEGER		= 1;
   static final int BTR_FLOAT		= 2;
   static final int BTR_DATE			= 3;
   static final int BTR_TIME			= 4;
   static final int BTR_DECIMAL		= 5;
   static final int BTR_MONEY		= 6;
   static final int BTR_LOGICAL		= 7;
   static final int BTR_NUMERIC		= 8;
   static final int BTR_BFLOAT		= 9;
   static final int BTR_LSTRING		= 10;
   static final int BTR_ZSTRING		= 11;
   static final int BTR_NOTE			= 12;
   static final int BTR_LVAR			= 13;
   static final int BTR_UNSIGNED		= 14;
   static final int BTR_AUTOINC		= 15;
   static final int BTR_BIT			= 16;
   static final int BTR_NUMERICSTS	= 17;
   static final int BTR_NUMERICSA	= 18;
   static final int BTR_CURRENCY		= 19;
   static final int BTR_TIMESTAMP	= 20;
   static final int BTR_BLOB			= 21;
   /**
    * Codes 22 to 24 are not defined here, so the type codes do not form a contiguous range and
    * cannot serve as array indexes from 0 to 26.
    */
   static final int BTR_WSTRING		= 25;
   static final int BTR_WZSTRING		= 26;

	// Normal Btrieve Modes or Open Options
	static final int BTR_NORMAL_OPEN			= 0;
	static final int BTR_ACCELERATED_OPEN		= -1;
	static final int BTR_READONLY_OPEN			= -2;
	static final int BTR_EXCLUSIVE_OPEN 		= -4;
	static final int BTR_SINGLE_SHARING_OPEN	= -32;
	static final int BTR_MULTI_SHARING_OPEN	= -64;

	// Lock Contants.  For use with a file locked in single or multi sharing open modes
	public static final int BTR_SHARED_LOCK			= -16;
	/**
	 * Equal to BTR_NO_LOCK and BTR_NORMAL_OPEN, so a bare 0 cannot tell these apart; which meaning
	 * applies depends on where the value is passed.
	 */
	static final int BTR_EXCLUSIVE_LOCK		= 0;

	// Column selectors
	static final int BTR_ALL_COLUMNS	= -1;
	static final int BTR_NO_COLUMN		= -2;

	// Lock Get Contants.  Default is BTR_NO_LOCK
	static final int BTR_NO_LOCK	=	0;
	static final int BTR_SINGLE_WAIT =	100;
	static final int BTR_SINGLE_NOWAIT=	200; 
	static final int BTR_MULTI_WAIT	=	300;	
	static final int BTR_MULTI_NOWAIT=  400;

	// Logical & relational operators used in Btrieve Extended Fetches
	static final byte BTR_EQ			= 1;
	/**
	 * These are bytes, not ints, and are not ordered by meaning. Each negated or "or equal" form
	 * is its base plus 3: EQ 1 gives NOT_EQ 4, GR 2 gives GR_OR_EQ 5, and LESS 3 gives LESS_OR_EQ
	 * 6.
	 */
	static final byte BTR_NOT_EQ		= 4;	
	static final byte BTR_GR			= 2;	
	static final byte BTR_GR_OR_EQ		= 5;
	static final byte BTR_LESS		= 3;	
	static final byte BTR_LESS_OR_EQ	= 6;
	static final int BTR_AND			= 1;
	static final int BTR_OR			= 2;
	static final int BTR_FIRST		= 0;

   // Btrieve Specific Open Flags
   static final int BTR_USE_VATS	     					= 2048;
	static final int BTR_EXCLUSIVE_TRANS 	= 0;
	static final int BTR_CONCURRENT_TRANS 	= 1000;

	// Btrieve GET/Step pathforms
	static final int BTR_FORWARDS		= 1;
	static final int BTR_BACKWARDS		= -1;
	/**
	 * 999 lies far from the direction values 1 and -1, so it cannot be mistaken for either.
	 */
	static final int BTR_NONE			= 999;

	// Record Positions Relative to The Bookmark
	static final int BTR_BEGIN			= 1;
	static final int BTR_END			= 2;
	static final int BTR_MIDDLE			= 3;
	static final int BTR_INVALID			= -1;

	// Attributes for Key Values
	static final int BTR_UNIQUE_KEY			= 0;
	/**
	 * Apart from BTR_UNIQUE_KEY (0), each attribute is a distinct power of two, so attributes
	 * combine with bitwise OR. For example, BTR_NOT_UNIQUE|BTR_MODIFIABLE gives 1+2 = 3.
	 */
	static final int BTR_NOT_UNIQUE 		= 1;
	static final int BTR_MODIFIABLE 		= 2;
	static final int BTR_NULL_KEY			= 8;
	static final int BTR_ALT	 			= 32;
	static final int BTR_REPEAT_DUPS 		= 128;
	static final int BTR_EXTTYPE_KEY		= 256;
	static final int BTR_NULL_KEY_ANY		= 512;

	// Key Constants
	static final int BTR_DESC				= 64;
	/**
	 * 64 and 1024 overlap none of the key-attribute bits above, so NOT_UNIQUE|DESC|NO_CASE gives
	 * 1+64+1024 = 1089 with each flag still recoverable.
	 */
	static final int BTR_NO_CASE			= 1024;

	// Index Creation Attributes
	static final int BTR_VARREC			= 1;
	static final int BTR_BLANK_TRUNC	= 2;
	static final int BTR_COMPRESS		= 8;
	static final int BTR_KEYONLY		= 16;
	static final int BTR_BALANCE_INDEX   = 32;

	//B-tree page free space values on creation
	static final int BTR_FREE_10	= 64;
	/**
	 * These share bits 6 and 7, and BTR_FREE_30 (192) equals FREE_10|FREE_20, so pick only one.
	 * With distinct index flags it combines cleanly: VARREC|COMPRESS|FREE_20 = 1+8+128 = 137.
	 */
	static final int BTR_FREE_20	= 128;
	static final int BTR_FREE_30	= 192;

	// Btrieve Security Model Types
	static final int BTR_ANY_ACCESS_NO_ENCR			= 0;
	static final int BTR_READONLY_NO_ENCR			= 1;
	static final int BTR_ANY_ACCESS_WITH_ENCR		= 2;
	static final int BTR_READONLY_WITH_ENCR			= 3;
	static final int BTR_ALL_LEVEL					= -1;

	// Actual Btrieve Call Operations codes
	static final short BTR_OPEN				=0; 
	static final short BTR_CLOSE				=1; 
	static final short BTR_INSERT				=2;
	static final short BTR_UPDATE				=3;
	static final short BTR_DELETE				=4;
	static final short BTR_GET_EQUAL			=5;
	static final short BTR_GET_NEXT			=6;
	static final short BTR_GET_PREVIOUS		=7;
	static final short BTR_GET_GT				=8;
	static final short BTR_GET_GE				=9;
	static final short BTR_GET_LT				=10;
	static final short BTR_GET_LE				=11;
	static final short BTR_GET_FIRST				=12;
	static final short BTR_GET_LAST				=13;
	static final short BTR_CREATE				=14;
	static final short BTR_STAT				=15;
	static final short BTR_EXTEND				=16;
	static final short BTR_SET_DIR				=17;
	static final short BTR_GET_DIR				=18;
	static final short BTR_BEGIN_TRAN			=19;
	static final short BTR_END_TRAN			=20;
	static final short BTR_ABORT_TRAN			=21;
	static final short BTR_GET_POSITION		=22;
	static final short BTR_GET_DIRECT			=23;
	static final short BTR_STEP_NEXT			=24;
	static final short BTR_STOP				=25;
	static final short BTR_VERSION				=26;
	static final short BTR_UNLOCK				=27;
	static final short BTR_RESET				=28;
	static final short BTR_SET_OWNER			=29;
	static final short BTR_CLEAR_OWNER			=30;
	static final short BTR_BUILD_INDEX			=31;
	static final short BTR_DROP_INDEX			=32;
	static final short BTR_STEP_FIRST			=33;
	static final short BTR_STEP_LAST			=34;
	static final short BTR_STEP_PREVIOUS		=35;
	static final short BTR_GET_NEXT_EXTENDED	=36;
	static final short BTR_GET_PREV_EXTENDED	=37;
	static final short BTR_STEP_NEXT_EXT		=38;
	static final short BTR_STEP_PREVIOUS_EXT	=39;
	static final short BTR_EXT_INSERT			=40;
	static final short BTR_MISC_DATA			=41;
	static final short BTR_CONTINUOUS			=42;
	static final short BTR_SEEK_PERCENT		=44;
	static final short BTR_GET_PERCENT			=45;
	static final short BTR_CHUNK_UPDATE		=53;
	/**
	 * BTR_LOGIN and BTR_LOGOUT share the value 78. DBUtil tells them apart only by the key number
	 * it passes alongside: 0 for login and 1 for logout.
	 */
	static final short BTR_LOGIN				=78;
	static final short BTR_LOGOUT				=78;
	static final int B_LONG_OWNER_NAME_BIAS	=17000; // bias for owner name operations
}
