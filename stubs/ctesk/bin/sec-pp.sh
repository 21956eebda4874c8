#!/bin/sh
# Stand-in for the CTESK toolkit's SEC preprocessor: gcc's C preprocessor with the arguments it is
# given (-MMD -MF -MT, -I, the input); output on standard output, errors as file:line:col: message.
exec gcc -E -x c "$@"
