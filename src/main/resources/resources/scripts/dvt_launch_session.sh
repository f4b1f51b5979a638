#!/bin/sh
# Launch session runner of the DVT run configurations (ExternalToolsUtil.createRunnerScript copies it out of
# the plug-in). "dvt_launch_session.sh --test" prints what this machine supports: basic, session (setsid),
# xterm (an X display and xterm) and redirect (named pipes). Otherwise it runs
#   dvt_launch_session.sh [--terminate-on-exit] [--use-xterm-session [--hold-xterm-window] [--redirect-xterm-out]] COMMAND [ARGS...]
# COMMAND runs in a new session (its own process group), or in a new xterm window; the exit status of
# COMMAND is the exit status of the script. Terminating the script terminates COMMAND.

TERMINATE_ON_EXIT=0
USE_XTERM=0
HOLD_XTERM=0
REDIRECT_XTERM=0

while [ $# -gt 0 ]; do
	case "$1" in
	--test)
		echo basic
		command -v setsid >/dev/null 2>&1 && echo session
		[ -n "$DISPLAY" ] && command -v xterm >/dev/null 2>&1 && echo xterm
		command -v mkfifo >/dev/null 2>&1 && echo redirect
		exit 0
		;;
	--terminate-on-exit) TERMINATE_ON_EXIT=1 ;;
	--use-xterm-session) USE_XTERM=1 ;;
	--hold-xterm-window) HOLD_XTERM=1 ;;
	--redirect-xterm-out) REDIRECT_XTERM=1 ;;
	--) shift; break ;;
	*) break ;;
	esac
	shift
done

if [ $# -eq 0 ]; then
	echo "dvt_launch_session.sh: no command given" >&2
	exit 2
fi

if [ $USE_XTERM -eq 0 ]; then
	# The command keeps the console's input: an asynchronous command would otherwise read /dev/null.
	exec 3<&0
	setsid "$@" 0<&3 3<&- &
	CHILD=$!
	exec 3<&-
	# setsid does not fork here (the child is no group leader), so the session and group id is CHILD
	trap 'kill -TERM -$CHILD 2>/dev/null; exit 143' TERM INT HUP
	wait $CHILD
	STATUS=$?
	if [ $TERMINATE_ON_EXIT -eq 1 ]; then
		# what the command left running in its session ends with it
		kill -TERM -$CHILD 2>/dev/null
	fi
	exit $STATUS
fi

WORK_DIR=$(mktemp -d "${TMPDIR:-/tmp}/dvt_launch_session.XXXXXX") || exit 1
STATUS_FILE="$WORK_DIR/status"
OUTPUT_PIPE="$WORK_DIR/output"
trap 'rm -rf "$WORK_DIR"' EXIT

HOLD_OPTION=""
[ $HOLD_XTERM -eq 1 ] && HOLD_OPTION="-hold"

READER=""
if [ $REDIRECT_XTERM -eq 1 ] && mkfifo "$OUTPUT_PIPE"; then
	# the output shows in the window and, through the pipe, in the console of the launch
	cat "$OUTPUT_PIPE" &
	READER=$!
	xterm $HOLD_OPTION -T "$*" -e sh -c 'status_file=$0; pipe=$1; shift; { "$@"; echo $? > "$status_file"; } 2>&1 | tee "$pipe"' \
		"$STATUS_FILE" "$OUTPUT_PIPE" "$@" &
else
	xterm $HOLD_OPTION -T "$*" -e sh -c 'status_file=$0; "$@"; echo $? > "$status_file"' "$STATUS_FILE" "$@" &
fi
XTERM_PID=$!
trap 'kill -TERM $XTERM_PID 2>/dev/null; [ -n "$READER" ] && kill -TERM $READER 2>/dev/null; rm -rf "$WORK_DIR"; exit 143' TERM INT HUP

# until the command has ended (a held window stays open after that) or the window is closed
while [ ! -s "$STATUS_FILE" ] && kill -0 $XTERM_PID 2>/dev/null; do
	sleep 1
done

if [ -n "$READER" ]; then
	# a pipe that no writer ever opened (xterm did not start) would keep the reader waiting
	exec 4<>"$OUTPUT_PIPE"
	exec 4>&-
	wait $READER
fi

if [ -s "$STATUS_FILE" ]; then
	exit $(cat "$STATUS_FILE")
fi
exit 1
