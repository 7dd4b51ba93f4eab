/*
 * Stand-in for the database engine's native library "jnibtrv", which can't be had here.
 * It is not the engine: it serves this machine only, from the data folder named by the
 * environment variable JNIBTRV_DATA. Each subfolder of it is a database, each file in a
 * database is a table, with one line "type size flags" per column. It implements the native
 * methods of pervasive.database.JNIBTRV; gcc builds it into libjnibtrv.so.
 */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>

#define DATA_ENV "JNIBTRV_DATA"

/* operations and statuses of _invoke */
#define OP_OPEN 0
#define OWNER_NAME_BIAS 17000
#define OP_LOGIN_LOGOUT 78
#define ST_OK 0
#define ST_INVALID_OP 1
#define ST_NOT_LOGGED_IN 3
#define ST_NOT_FOUND 12

/* catalog calls, reported as the operation of PsqlDDFOperationException */
enum { DDF_CONNECT = 1, DDF_OPEN_DATABASE, DDF_TABLE_NAMES, DDF_TABLE_INFO, DDF_DATA_PATH };

/* whether the engine is started; a stopped one serves no connection: it tells no data path
   and opens no database */
static int g_started;

#define MAX_HANDLES 64
/* folder of each open database, by handle */
static char *g_databases[MAX_HANDLES];
/* "database/user" of each user logged in */
static char *g_logins[MAX_HANDLES];

static void throwDDF(JNIEnv *env, int op, int code, const char *what) {
	jclass cls = (*env)->FindClass(env, "pervasive/database/PsqlDDFOperationException");
	jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(IILjava/lang/String;)V");
	(*env)->Throw(env, (jthrowable) (*env)->NewObject(env, cls, ctor, op, code, (*env)->NewStringUTF(env, what)));
}

/* the data folder joined with a database and a file name, each optional; 0 when the variable is unset */
static int dataPath(char *buf, size_t size, const char *db, const char *file) {
	const char *root = getenv(DATA_ENV);
	if (root == NULL) {
		return 0;
	}
	snprintf(buf, size, "%s/%s/%s", root, db ? db : "", file ? file : "");
	return 1;
}

static int isType(const char *path, mode_t type) {
	struct stat st;
	return stat(path, &st) == 0 && (st.st_mode & S_IFMT) == type;
}

static int compareNames(const void *a, const void *b) {
	return strcmp(*(char * const *) a, *(char * const *) b);
}

/* the sorted names of a folder's entries of one type; NULL when the folder can't be read */
static jobjectArray listNames(JNIEnv *env, const char *dir, mode_t type) {
	DIR *d = opendir(dir);
	if (d == NULL) {
		return NULL;
	}
	char **names = NULL;
	int count = 0;
	char path[4096];
	struct dirent *e;
	while ((e = readdir(d)) != NULL) {
		snprintf(path, sizeof path, "%s/%s", dir, e->d_name);
		if (e->d_name[0] != '.' && isType(path, type)) {
			names = realloc(names, (count + 1) * sizeof *names);
			names[count++] = strdup(e->d_name);
		}
	}
	closedir(d);
	qsort(names, count, sizeof *names, compareNames);
	jobjectArray result = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
	for (int i = 0; i < count; i++) {
		jstring name = (*env)->NewStringUTF(env, names[i]);
		(*env)->SetObjectArrayElement(env, result, i, name);
		(*env)->DeleteLocalRef(env, name);
		free(names[i]);
	}
	free(names);
	return result;
}

/* the first free handle of a table, MAX_HANDLES when none is */
static int freeSlot(char **table) {
	int i = 0;
	while (i < MAX_HANDLES && table[i] != NULL) {
		i++;
	}
	return i;
}

static const char *openFolder(int handle) {
	return handle >= 0 && handle < MAX_HANDLES ? g_databases[handle] : NULL;
}

/* the parts of a URI "btrv://[user@]host/database?name=value&..." that the stand-in reads */
struct uri {
	const char *user, *db, *table, *dbfile, *file;
};

static void parseURI(char *s, struct uri *u) {
	memset(u, 0, sizeof *u);
	char *p = strstr(s, "://");
	p = p ? p + 3 : s;
	char *query = strchr(p, '?');
	if (query) {
		*query++ = '\0';
	}
	char *path = strchr(p, '/');
	if (path) {
		*path++ = '\0';
	}
	char *at = strchr(p, '@');
	if (at) {
		*at = '\0';
	}
	u->user = at ? p : "";
	u->db = path ? path : "";
	char *rest;
	for (char *param = query ? strtok_r(query, "&", &rest) : NULL; param; param = strtok_r(NULL, "&", &rest)) {
		char *eq = strchr(param, '=');
		if (eq == NULL) {
			continue;
		}
		*eq = '\0';
		if (strcasecmp(param, "table") == 0) {
			u->table = eq + 1;
		} else if (strcasecmp(param, "dbfile") == 0) {
			u->dbfile = eq + 1;
		} else if (strcasecmp(param, "file") == 0) {
			u->file = eq + 1;
		}
	}
}

static int findLogin(const char *login) {
	for (int i = 0; i < MAX_HANDLES; i++) {
		if (g_logins[i] != NULL && strcmp(g_logins[i], login) == 0) {
			return i;
		}
	}
	return -1;
}

/* the status of an open, a login or a logout of the URI in the key buffer */
static int invoke(int op, int keyNumber, char *key) {
	struct uri u;
	char path[4096];
	char login[1024];
	parseURI(key, &u);
	int dbExists = u.db[0] != '\0' && dataPath(path, sizeof path, u.db, NULL) && isType(path, S_IFDIR);
	if (op == OP_OPEN || op == OP_OPEN + OWNER_NAME_BIAS) {
		const char *name = u.table ? u.table : u.dbfile ? u.dbfile : u.file;
		if (!dbExists || (name != NULL && !(dataPath(path, sizeof path, u.db, name) && isType(path, S_IFREG)))) {
			return ST_NOT_FOUND;
		}
		return ST_OK;
	}
	if (op != OP_LOGIN_LOGOUT || keyNumber < 0 || keyNumber > 1) {
		return ST_INVALID_OP;
	}
	snprintf(login, sizeof login, "%s/%s", u.db, u.user);
	int slot = findLogin(login);
	if (keyNumber == 1) {
		if (slot < 0) {
			return ST_NOT_LOGGED_IN;
		}
		free(g_logins[slot]);
		g_logins[slot] = NULL;
		return ST_OK;
	}
	if (!dbExists) {
		return ST_NOT_FOUND;
	}
	if (slot < 0) {
		if ((slot = freeSlot(g_logins)) == MAX_HANDLES) {
			return ST_INVALID_OP;
		}
		g_logins[slot] = strdup(login);
	}
	return ST_OK;
}

JNIEXPORT jint JNICALL Java_pervasive_database_JNIBTRV__1invoke(JNIEnv *env, jobject self, jshort op,
		jbyteArray posBlock, jbyteArray dataBuffer, jint dataLen, jbyteArray keyBuffer,
		jshort numKeys, jint klen, jshort opS, jbyteArray keyPattern, jobject res) {
	jsize size = (*env)->GetArrayLength(env, keyBuffer);
	char *key = calloc(size + 1, 1);
	(*env)->GetByteArrayRegion(env, keyBuffer, 0, size, (jbyte *) key);
	int status = invoke(op, numKeys, key);
	free(key);
	/* the stand-in keeps no records, so it leaves no data in the data buffer */
	(*env)->SetIntField(env, res, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, res), "dataLen", "I"), 0);
	return status;
}

JNIEXPORT void JNICALL Java_pervasive_database_JNIBTRV__1startPv(JNIEnv *env, jobject self) {
	g_started = 1;
}

JNIEXPORT void JNICALL Java_pervasive_database_JNIBTRV__1stopPv(JNIEnv *env, jobject self) {
	g_started = 0;
}

JNIEXPORT jlong JNICALL Java_pervasive_database_JNIBTRV__1connectServer(JNIEnv *env, jobject self, jstring serverName) {
	if (serverName != NULL) {
		const char *name = (*env)->GetStringUTFChars(env, serverName, NULL);
		throwDDF(env, DDF_CONNECT, ST_NOT_FOUND, name);
		(*env)->ReleaseStringUTFChars(env, serverName, name);
		return 0;
	}
	return 1;
}

JNIEXPORT void JNICALL Java_pervasive_database_JNIBTRV__1disconnectServer(JNIEnv *env, jobject self, jlong handle) {
}

JNIEXPORT jint JNICALL Java_pervasive_database_JNIBTRV__1openDatabase(JNIEnv *env, jobject self, jlong conHandle,
		jstring dbName, jstring userName, jstring userPwd) {
	char path[4096];
	const char *name = (*env)->GetStringUTFChars(env, dbName, NULL);
	int handle = freeSlot(g_databases);
	if (!g_started) {
		throwDDF(env, DDF_OPEN_DATABASE, ST_INVALID_OP, "the engine is stopped");
	} else if (name[0] != '\0' && handle < MAX_HANDLES && dataPath(path, sizeof path, name, NULL) && isType(path, S_IFDIR)) {
		g_databases[handle] = strdup(path);
	} else {
		throwDDF(env, DDF_OPEN_DATABASE, ST_NOT_FOUND, name);
	}
	(*env)->ReleaseStringUTFChars(env, dbName, name);
	return handle;
}

JNIEXPORT void JNICALL Java_pervasive_database_JNIBTRV__1closeDatabase(JNIEnv *env, jobject self, jint handle) {
	if (openFolder(handle) != NULL) {
		free(g_databases[handle]);
		g_databases[handle] = NULL;
	}
}

JNIEXPORT jstring JNICALL Java_pervasive_database_JNIBTRV__1getDataPath(JNIEnv *env, jobject self, jlong conHandle,
		jstring defaultPath) {
	if (!g_started) {
		throwDDF(env, DDF_DATA_PATH, ST_INVALID_OP, "the engine is stopped");
		return NULL;
	}
	const char *root = getenv(DATA_ENV);
	return root ? (*env)->NewStringUTF(env, root) : defaultPath;
}

JNIEXPORT jobjectArray JNICALL Java_pervasive_database_JNIBTRV__1getDBNamesList(JNIEnv *env, jobject self, jlong conHandle) {
	char path[4096];
	jobjectArray names = dataPath(path, sizeof path, NULL, NULL) ? listNames(env, path, S_IFDIR) : NULL;
	return names ? names : (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
}

JNIEXPORT jobjectArray JNICALL Java_pervasive_database_JNIBTRV__1getTableNames(JNIEnv *env, jobject self, jint dbHandle) {
	const char *folder = openFolder(dbHandle);
	jobjectArray names = folder ? listNames(env, folder, S_IFREG) : NULL;
	if (names == NULL) {
		throwDDF(env, DDF_TABLE_NAMES, ST_NOT_FOUND, folder ? folder : "no database open");
	}
	return names;
}

JNIEXPORT jobject JNICALL Java_pervasive_database_JNIBTRV__1getTableDDFInfo(JNIEnv *env, jobject self, jint dbHandle,
		jstring tableName) {
	char path[4096];
	const char *folder = openFolder(dbHandle);
	const char *table = (*env)->GetStringUTFChars(env, tableName, NULL);
	snprintf(path, sizeof path, "%s/%s", folder ? folder : "", table);
	FILE *fp = folder && isType(path, S_IFREG) ? fopen(path, "r") : NULL;
	if (fp == NULL) {
		throwDDF(env, DDF_TABLE_INFO, ST_NOT_FOUND, table);
		(*env)->ReleaseStringUTFChars(env, tableName, table);
		return NULL;
	}
	(*env)->ReleaseStringUTFChars(env, tableName, table);
	int count = 0, type, size, flags;
	while (fscanf(fp, "%d %d %d", &type, &size, &flags) == 3) {
		count++;
	}
	rewind(fp);
	jclass colCls = (*env)->FindClass(env, "pervasive/database/TableDDFInfo$ColumnInfo");
	jmethodID colCtor = (*env)->GetMethodID(env, colCls, "<init>", "()V");
	jobjectArray cols = (*env)->NewObjectArray(env, count, colCls, NULL);
	for (int i = 0; i < count && fscanf(fp, "%d %d %d", &type, &size, &flags) == 3; i++) {
		jobject col = (*env)->NewObject(env, colCls, colCtor);
		(*env)->SetIntField(env, col, (*env)->GetFieldID(env, colCls, "type", "I"), type);
		(*env)->SetIntField(env, col, (*env)->GetFieldID(env, colCls, "size", "I"), size);
		(*env)->SetIntField(env, col, (*env)->GetFieldID(env, colCls, "flags", "I"), flags);
		(*env)->SetObjectArrayElement(env, cols, i, col);
		(*env)->DeleteLocalRef(env, col);
	}
	fclose(fp);
	jclass infoCls = (*env)->FindClass(env, "pervasive/database/TableDDFInfo");
	jobject info = (*env)->NewObject(env, infoCls, (*env)->GetMethodID(env, infoCls, "<init>", "()V"));
	(*env)->SetObjectField(env, info, (*env)->GetFieldID(env, infoCls, "columnInfo", "[Lpervasive/database/TableDDFInfo$ColumnInfo;"), cols);
	return info;
}
